// Stand-in for the platform's prepared-statement bind descriptor (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

public class YFCAttrType {
	final String value;
	final String type;

	public YFCAttrType(String name, String value, String type) {
		this.value = value;
		this.type = type;
	}
}
