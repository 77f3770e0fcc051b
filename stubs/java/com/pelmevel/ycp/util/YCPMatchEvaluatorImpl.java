// Stand-in for the platform's best-match value reader (com.pelmevel.ycp.util); written from how YPM calls it.
package com.pelmevel.ycp.util;

import com.pelmevel.yfc.dblayer.YFCEntity;

public class YCPMatchEvaluatorImpl {
	/** The candidate's value of the attribute (by XML name) as a trimmed string; a void value is "". */
	public String getValue(Object candidate, String xmlName) {
		Object value = ((YFCEntity) candidate).getAttrForXMLName(xmlName);
		return value == null ? "" : value.toString().trim();
	}
}
