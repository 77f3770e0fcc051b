// Stand-in for the platform's catalog attribute-value filter (com.pelmevel.shared.ycm); written from how YPM calls it.
package com.pelmevel.shared.ycm;

public class YCMAttributeValueInputStruct {
	private final String attributeId;
	private final String groupId;
	private final String domainId;
	private final String value;
	private final Double doubleValue;
	private final Long integerValue;

	public YCMAttributeValueInputStruct(String attributeId, String groupId, String domainId, String value,
			Double doubleValue, Long integerValue) {
		this.attributeId = attributeId;
		this.groupId = groupId;
		this.domainId = domainId;
		this.value = value;
		this.doubleValue = doubleValue;
		this.integerValue = integerValue;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getDomainId() {
		return domainId;
	}

	public String getValue() {
		return value;
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public Long getIntegerValue() {
		return integerValue;
	}
}
