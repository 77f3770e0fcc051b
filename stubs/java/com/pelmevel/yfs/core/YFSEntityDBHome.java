// Stand-in for the platform's base of the generated table homes (com.pelmevel.yfs.core); written from how YPM calls it.
package com.pelmevel.yfs.core;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

public abstract class YFSEntityDBHome<T extends YFCEntity> extends YFCEntityDBHome<T> {
	public static final String YANTRA_IDENTIFIER = "/*YANTRA*/ ";

	protected YFSEntityDBHome(String entityName, String tableName, String xmlName, String listXmlName) {
		super(entityName, tableName, xmlName, listXmlName);
	}
}
