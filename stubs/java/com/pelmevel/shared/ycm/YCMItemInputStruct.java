// Stand-in for the platform's catalog item key (com.pelmevel.shared.ycm); written from how YPM calls it.
package com.pelmevel.shared.ycm;

public class YCMItemInputStruct {
	private final String itemId;
	private final String uom;
	private final String organizationCode;

	public YCMItemInputStruct(String itemId, String uom, String organizationCode) {
		this.itemId = itemId;
		this.uom = uom;
		this.organizationCode = organizationCode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getUom() {
		return uom;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}
}
