/*
 * Read-write accessors for a pricing-rule target attribute value row, over the generic column
 * store in YFCEntity. Every accessor uses a column name registered by
 * YPM_Pricing_Rule_Target_Attribute_ValueDBHome. Method names add a Target_ prefix that the column
 * names lack. A value can sit in one of three typed columns (String, Long, Double), and each
 * getter casts to the type registered for its column.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

public abstract class YPM_Pricing_Rule_Target_Attribute_ValueBase extends YFCEntity {
	public YPM_Pricing_Rule_Target_Attribute_ValueDBHome getDBHomeInstance() { return YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance(); }
	/**
	 * Only a context-taking factory is declared here; there is no null-context overload.
	 */
	public static YPM_Pricing_Rule_Target_Attribute_Value newInstance(YFCDBContext ctx) { return YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().newEntity(ctx); }
	/**
	 * The cast holds only while the base readXML returns this entity type.
	 */
	public YPM_Pricing_Rule_Target_Attribute_Value readXML(YFCElement e) { return (YPM_Pricing_Rule_Target_Attribute_Value) super.readXML(e); }
	/**
	 * The abbreviated column name must match the primary key registered in the home exactly.
	 */
	public String getPricing_Rule_Target_Attribute_Value_Key() { return (String) getColumnValue("PRCNG_RULE_TARG_ATTR_VALUE_KEY"); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	/**
	 * The rule key is settable here, so a row can be attached to a rule after it is created.
	 */
	public void setPricing_Rule_Key(String v) { setColumnValue("PRICING_RULE_KEY", v); }
	public String getTarget_Attribute_ID() { return (String) getColumnValue("ATTRIBUTE_ID"); }
	public void setTarget_Attribute_ID(String v) { setColumnValue("ATTRIBUTE_ID", v); }
	public String getTarget_Attribute_Domain_ID() { return (String) getColumnValue("ATTRIBUTE_DOMAIN_ID"); }
	public void setTarget_Attribute_Domain_ID(String v) { setColumnValue("ATTRIBUTE_DOMAIN_ID", v); }
	public String getTarget_Attribute_Group_ID() { return (String) getColumnValue("ATTRIBUTE_GROUP_ID"); }
	public void setTarget_Attribute_Group_ID(String v) { setColumnValue("ATTRIBUTE_GROUP_ID", v); }
	public String getTarget_Attribute_Value() { return (String) getColumnValue("ATTRIBUTE_VALUE"); }
	public void setTarget_Attribute_Value(String v) { setColumnValue("ATTRIBUTE_VALUE", v); }
	/**
	 * A Long cast, matching the Long.class registration; a value stored as Integer would throw
	 * ClassCastException.
	 */
	public Long getTarget_Attribute_Integer_Value() { return (Long) getColumnValue("ATTRIBUTE_INTEGER_VALUE"); }
	public void setTarget_Attribute_Integer_Value(Long v) { setColumnValue("ATTRIBUTE_INTEGER_VALUE", v); }
	public Double getTarget_Attribute_Double_Value() { return (Double) getColumnValue("ATTRIBUTE_DOUBLE_VALUE"); }
	public void setTarget_Attribute_Double_Value(Double v) { setColumnValue("ATTRIBUTE_DOUBLE_VALUE", v); }
	/**
	 * "PricingRule" is the relationship name the home passes to addParent.
	 */
	public YPM_Pricing_Rule getPricingRule() { return (YPM_Pricing_Rule) getRelated("PricingRule"); }
}
