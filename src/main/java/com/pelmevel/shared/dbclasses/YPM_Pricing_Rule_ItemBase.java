/*
 * Read-only accessors for a pricing-rule item row; each casts the value stored under a column that
 * YPM_Pricing_Rule_ItemDBHome registers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Pricing_Rule_ItemBase extends YFCEntity {
	public YPM_Pricing_Rule_ItemDBHome getDBHomeInstance() { return YPM_Pricing_Rule_ItemDBHome.getInstance(); }
	public String getPricing_Rule_Item_Key() { return (String) getColumnValue("PRICING_RULE_ITEM_KEY"); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public String getItem_ID() { return (String) getColumnValue("ITEM_ID"); }
	/**
	 * The column is UOM, while the method name spells the name out.
	 */
	public String getUnit_Of_Measure() { return (String) getColumnValue("UOM"); }
	/**
	 * Double matches the Double.class type registered for QUANTITY.
	 */
	public Double getQuantity() { return (Double) getColumnValue("QUANTITY"); }
	public YPM_Pricing_Rule getPricingRule() { return (YPM_Pricing_Rule) getRelated("PricingRule"); }
}
