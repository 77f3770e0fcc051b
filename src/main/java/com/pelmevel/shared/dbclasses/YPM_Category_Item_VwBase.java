package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Category_Item_Vw;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Category_Item_VwBase extends YFCEntity {
	public YPM_Category_Item_VwDBHome getDBHomeInstance() { return YPM_Category_Item_VwDBHome.getInstance(); }
	public static YPM_Category_Item_Vw newInstance() { return YPM_Category_Item_VwDBHome.getInstance().newEntity(null); }
	public static YPM_Category_Item_Vw newInstance(YFCDBContext ctx) { return YPM_Category_Item_VwDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Category_Item_VwDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Category_Item_VwDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YPM_Category_Item_VwDBHome.getInstance().getAttributeType(x); }
	public YPM_Category_Item_Vw readXML(YFCElement e) { return (YPM_Category_Item_Vw) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public String getItem_ID() { return (String) getColumnValue("ITEM_ID"); }
	public void setItem_ID(String v) { setColumnValue("ITEM_ID", v); }
	public String getUnit_Of_Measure() { return (String) getColumnValue("UOM"); }
	public void setUnit_Of_Measure(String v) { setColumnValue("UOM", v); }
}
