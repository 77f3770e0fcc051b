/*
 * Typed accessors for one action row of a pricing rule: adjustment type and amount, limits,
 * thresholds, timing and charge naming, each read and written by its literal column name.
 * getPricingRule and setPricingRule use the PricingRule relationship, which the rule's home names
 * as the back-reference of Pricing_Rule_ActionList.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import java.util.Collection;

public abstract class YPM_Pricing_Rule_ActionBase extends YFCEntity {
	public YPM_Pricing_Rule_ActionDBHome getDBHomeInstance() { return YPM_Pricing_Rule_ActionDBHome.getInstance(); }
	/**
	 * Passes a null context to newEntity, while the overload below forwards the caller's
	 * YFCDBContext.
	 */
	public static YPM_Pricing_Rule_Action newInstance() { return YPM_Pricing_Rule_ActionDBHome.getInstance().newEntity(null); }
	public static YPM_Pricing_Rule_Action newInstance(YFCDBContext ctx) { return YPM_Pricing_Rule_ActionDBHome.getInstance().newEntity(ctx); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricing_Rule_ActionDBHome.getInstance().getXMLAttributeNames(); }
	public String getPricing_Rule_Action_Key() { return (String) getColumnValue("PRICING_RULE_ACTION_KEY"); }
	public void setPricing_Rule_Action_Key(String v) { setColumnValue("PRICING_RULE_ACTION_KEY", v); }
	public String getAdjustment_Type() { return (String) getColumnValue("ADJUSTMENT_TYPE"); }
	public void setAdjustment_Type(String v) { setColumnValue("ADJUSTMENT_TYPE", v); }
	/**
	 * The numeric columns cast to Double, so a null stays null, and unboxing it to double throws a
	 * NullPointerException.
	 */
	public Double getAdjustment() { return (Double) getColumnValue("ADJUSTMENT"); }
	public Double getMaximum_Manual_Adjustment() { return (Double) getColumnValue("MAXIMUM_MANUAL_ADJUSTMENT"); }
	public void setMaximum_Manual_Adjustment(Double v) { setColumnValue("MAXIMUM_MANUAL_ADJUSTMENT", v); }
	public Double getOrder_Total() { return (Double) getColumnValue("ORDER_TOTAL"); }
	public void setOrder_Total(Double v) { setColumnValue("ORDER_TOTAL", v); }
	public Double getQuantity() { return (Double) getColumnValue("QUANTITY"); }
	public void setQuantity(Double v) { setColumnValue("QUANTITY", v); }
	/**
	 * When_To_Apply and the charge columns are Strings, and this class puts no check on their
	 * values.
	 */
	public String getWhen_To_Apply() { return (String) getColumnValue("WHEN_TO_APPLY"); }
	public void setWhen_To_Apply(String v) { setColumnValue("WHEN_TO_APPLY", v); }
	public String getCharge_Category() { return (String) getColumnValue("CHARGE_CATEGORY"); }
	public String getCharge_Name() { return (String) getColumnValue("CHARGE_NAME"); }
	public void setCharge_Name(String v) { setColumnValue("CHARGE_NAME", v); }
	/**
	 * Casts whatever getRelated stores under PricingRule, so a value of another type makes the
	 * cast throw ClassCastException.
	 */
	public YPM_Pricing_Rule getPricingRule() { return (YPM_Pricing_Rule) getRelated("PricingRule"); }
	public void setPricingRule(YPM_Pricing_Rule p) { setRelated("PricingRule", p); }
}
