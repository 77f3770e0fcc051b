// Stand-in for the platform's generated entity base of table YFS_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_AttributeBase extends YFCEntity {
	public YFS_AttributeDBHome getDBHomeInstance() { return YFS_AttributeDBHome.getInstance(); }
	public static YFS_Attribute newInstance() { return YFS_AttributeDBHome.getInstance().newEntity(null); }
	public static YFS_Attribute newInstance(YFCDBContext ctx) { return YFS_AttributeDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_AttributeDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_AttributeDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_AttributeDBHome.getInstance().getAttributeType(x); }
	public YFS_Attribute readXML(YFCElement e) { return (YFS_Attribute) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getAttribute_Domain_ID() { return (String) getColumnValue("ATTRIBUTE_DOMAIN_ID"); }
	public String getAttribute_Group_ID() { return (String) getColumnValue("ATTRIBUTE_GROUP_ID"); }
	public String getData_Type() { return (String) getColumnValue("DATA_TYPE"); }
	public String getAllowed_For_Pricing() { return (String) getColumnValue("ALLOWED_FOR_PRICING"); }
}
