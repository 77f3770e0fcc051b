// Stand-in for the platform's generated entity base of table YFS_ITEM; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_ItemBase extends YFCEntity {
	public YFS_ItemDBHome getDBHomeInstance() { return YFS_ItemDBHome.getInstance(); }
	public static YFS_Item newInstance() { return YFS_ItemDBHome.getInstance().newEntity(null); }
	public static YFS_Item newInstance(YFCDBContext ctx) { return YFS_ItemDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_ItemDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_ItemDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_ItemDBHome.getInstance().getAttributeType(x); }
	public YFS_Item readXML(YFCElement e) { return (YFS_Item) super.readXML(e); }
	public String getItem_Key() { return (String) getColumnValue("ITEM_KEY"); }
	public void setItem_Key(String v) { setColumnValue("ITEM_KEY", v); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getItem_Id() { return (String) getColumnValue("ITEM_ID"); }
	public String getUom() { return (String) getColumnValue("UOM"); }
	public String getShort_Description() { return (String) getColumnValue("SHORT_DESCRIPTION"); }
	public String getDescription() { return (String) getColumnValue("DESCRIPTION"); }
}
