package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Pricing_Rule_Target_ItemBase extends YFCEntity {
	public YPM_Pricing_Rule_Target_ItemDBHome getDBHomeInstance() { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance(); }
	public static YPM_Pricing_Rule_Target_Item newInstance() { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance().newEntity(null); }
	public static YPM_Pricing_Rule_Target_Item newInstance(YFCDBContext ctx) { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getAttributeType(x); }
	public YPM_Pricing_Rule_Target_Item readXML(YFCElement e) { return (YPM_Pricing_Rule_Target_Item) super.readXML(e); }
	public String getPricing_Rule_Target_Item_Key() { return (String) getColumnValue("PRICING_RULE_TARGET_ITEM_KEY"); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public void setPricing_Rule_Key(String v) { setColumnValue("PRICING_RULE_KEY", v); }
	public String getTarget_Item_ID() { return (String) getColumnValue("TARGET_ITEM_ID"); }
	public String getTarget_UOM() { return (String) getColumnValue("TARGET_UOM"); }
	public YPM_Pricing_Rule getPricingRule() { return (YPM_Pricing_Rule) getRelated("PricingRule"); }
	public void setPricingRule(YPM_Pricing_Rule p) { setRelated("PricingRule", p); }
}
