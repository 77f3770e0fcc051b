// Stand-in for the platform's generated entity base of table YFS_ADDITIONAL_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Additional_AttributeBase extends YFCEntity {
	public YFS_Additional_AttributeDBHome getDBHomeInstance() { return YFS_Additional_AttributeDBHome.getInstance(); }
	public static YFS_Additional_Attribute newInstance() { return YFS_Additional_AttributeDBHome.getInstance().newEntity(null); }
	public static YFS_Additional_Attribute newInstance(YFCDBContext ctx) { return YFS_Additional_AttributeDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Additional_AttributeDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Additional_AttributeDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Additional_AttributeDBHome.getInstance().getAttributeType(x); }
	public YFS_Additional_Attribute readXML(YFCElement e) { return (YFS_Additional_Attribute) super.readXML(e); }
	public String getAttribute_Domain_ID() { return (String) getColumnValue("ATTRIBUTE_DOMAIN_ID"); }
	public String getAttribute_Group_ID() { return (String) getColumnValue("ATTRIBUTE_GROUP_ID"); }
	public String getName() { return (String) getColumnValue("NAME"); }
	public String getValue() { return (String) getColumnValue("VALUE"); }
	public void setValue(String v) { setColumnValue("VALUE", v); }
	public Long getInteger_Value() { return (Long) getColumnValue("INTEGER_VALUE"); }
	public Double getDouble_Value() { return (Double) getColumnValue("DOUBLE_VALUE"); }
}
