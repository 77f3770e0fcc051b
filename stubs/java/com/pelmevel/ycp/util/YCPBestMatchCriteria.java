// Stand-in for the platform's best-match criterion (com.pelmevel.ycp.util); written from how YPM calls it.
package com.pelmevel.ycp.util;

import java.util.ArrayList;
import java.util.List;

public class YCPBestMatchCriteria {
	private String attributeName;
	private List<Object> possibleValues = new ArrayList<>();
	private int attributePriority;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public List<Object> getPossibleValues() {
		return possibleValues;
	}

	public void setPossibleValues(List<?> values) {
		possibleValues = values == null ? new ArrayList<>() : new ArrayList<Object>(values);
	}

	public void appendPossibleValues(Object value) {
		possibleValues.add(value);
	}

	public int getAttributePriority() {
		return attributePriority;
	}

	public void setAttributePriority(int attributePriority) {
		this.attributePriority = attributePriority;
	}
}
