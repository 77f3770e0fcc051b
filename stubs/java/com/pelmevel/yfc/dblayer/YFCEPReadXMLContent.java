// Stand-in for the platform's AFTER_READ_XML extension-point payload (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCElement;

public class YFCEPReadXMLContent {
	public YFCElement element;
	public YFCEntity entity;

	public YFCEPReadXMLContent(YFCElement element, YFCEntity entity) {
		this.element = element;
		this.entity = entity;
	}
}
