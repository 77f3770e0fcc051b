/*
 * Read-only accessors for a pricing-rule target item row; each casts a column that
 * YPM_Pricing_Rule_Target_ItemDBHome registers as a String.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Pricing_Rule_Target_ItemBase extends YFCEntity {
	public YPM_Pricing_Rule_Target_ItemDBHome getDBHomeInstance() { return YPM_Pricing_Rule_Target_ItemDBHome.getInstance(); }
	public String getPricing_Rule_Target_Item_Key() { return (String) getColumnValue("PRICING_RULE_TARGET_ITEM_KEY"); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public String getTarget_Item_ID() { return (String) getColumnValue("TARGET_ITEM_ID"); }
	public String getTarget_UOM() { return (String) getColumnValue("TARGET_UOM"); }
	/**
	 * "PricingRule" matches the relationship name given to addParent in the home.
	 */
	public YPM_Pricing_Rule getPricingRule() { return (YPM_Pricing_Rule) getRelated("PricingRule"); }
}
