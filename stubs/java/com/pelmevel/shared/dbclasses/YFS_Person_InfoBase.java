// Stand-in for the platform's generated entity base of table YFS_PERSON_INFO; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Person_InfoBase extends YFCEntity {
	public YFS_Person_InfoDBHome getDBHomeInstance() { return YFS_Person_InfoDBHome.getInstance(); }
	public static YFS_Person_Info newInstance() { return YFS_Person_InfoDBHome.getInstance().newEntity(null); }
	public static YFS_Person_Info newInstance(YFCDBContext ctx) { return YFS_Person_InfoDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Person_InfoDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Person_InfoDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Person_InfoDBHome.getInstance().getAttributeType(x); }
	public YFS_Person_Info readXML(YFCElement e) { return (YFS_Person_Info) super.readXML(e); }
	public String getState() { return (String) getColumnValue("STATE"); }
	public void setState(String v) { setColumnValue("STATE", v); }
}
