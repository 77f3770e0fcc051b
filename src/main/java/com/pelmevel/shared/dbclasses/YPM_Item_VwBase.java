package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Category_Item_Vw;
import com.pelmevel.shared.dbi.YPM_Item_Vw;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;
import java.util.List;

public abstract class YPM_Item_VwBase extends YFCEntity {
	public YPM_Item_VwDBHome getDBHomeInstance() { return YPM_Item_VwDBHome.getInstance(); }
	public static YPM_Item_Vw newInstance() { return YPM_Item_VwDBHome.getInstance().newEntity(null); }
	public static YPM_Item_Vw newInstance(YFCDBContext ctx) { return YPM_Item_VwDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Item_VwDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Item_VwDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YPM_Item_VwDBHome.getInstance().getAttributeType(x); }
	public YPM_Item_Vw readXML(YFCElement e) { return (YPM_Item_Vw) super.readXML(e); }
	public String getItem_Key() { return (String) getColumnValue("ITEM_KEY"); }
	public void setItem_Key(String v) { setColumnValue("ITEM_KEY", v); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public String getItem_ID() { return (String) getColumnValue("ITEM_ID"); }
	public void setItem_ID(String v) { setColumnValue("ITEM_ID", v); }
	public String getUnit_Of_Measure() { return (String) getColumnValue("UOM"); }
	public void setUnit_Of_Measure(String v) { setColumnValue("UOM", v); }
	public String getShort_Description() { return (String) getColumnValue("SHORT_DESCRIPTION"); }
	public String getDescription() { return (String) getColumnValue("DESCRIPTION"); }
	public List<YPM_Category_Item_Vw> getCategoryItemList() { return getChildList("CategoryItemList", getCategoryItemListWhereClause()); }
	protected String getCategoryItemListWhereClause() { return getChildListWhereClause("CategoryItemList"); }
}
