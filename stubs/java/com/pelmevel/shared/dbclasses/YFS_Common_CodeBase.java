// Stand-in for the platform's generated entity base of table YFS_COMMON_CODE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Common_CodeBase extends YFCEntity {
	public YFS_Common_CodeDBHome getDBHomeInstance() { return YFS_Common_CodeDBHome.getInstance(); }
	public static YFS_Common_Code newInstance() { return YFS_Common_CodeDBHome.getInstance().newEntity(null); }
	public static YFS_Common_Code newInstance(YFCDBContext ctx) { return YFS_Common_CodeDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Common_CodeDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Common_CodeDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Common_CodeDBHome.getInstance().getAttributeType(x); }
	public YFS_Common_Code readXML(YFCElement e) { return (YFS_Common_Code) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
}
