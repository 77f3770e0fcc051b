/*
 * Registers the pricing-rule action record with the entity layer, and the single shared instance
 * is built once when the class loads. The constructor calls the base with four names, then a
 * primary key and nine typed columns, of which four are Double. It then calls addHousekeeping and
 * adds a parent link to the pricing-rule home through PRICING_RULE_KEY.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_ActionDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Action> {
	/**
	 * Built eagerly at class load, so getInstance never returns null and every caller shares this
	 * one set of registrations.
	 */
	private static final YPM_Pricing_Rule_ActionDBHome instance = new YPM_Pricing_Rule_ActionDBHome();
	public static YPM_Pricing_Rule_ActionDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_ActionDBHome() {
		super("YPM_Pricing_Rule_Action", "YPM_PRICING_RULE_ACTION", "PricingRuleAction", "PricingRuleActionList");
		addPrimaryKey("PRICING_RULE_ACTION_KEY", "PricingRuleActionKey");
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addColumn("ADJUSTMENT_TYPE", "AdjustmentType", String.class);
		addColumn("ADJUSTMENT", "Adjustment", Double.class);
		addColumn("MAXIMUM_MANUAL_ADJUSTMENT", "MaximumManualAdjustment", Double.class);
		addColumn("ORDER_TOTAL", "OrderTotal", Double.class);
		addColumn("QUANTITY", "Quantity", Double.class);
		addColumn("WHEN_TO_APPLY", "WhenToApply", String.class);
		addColumn("CHARGE_CATEGORY", "ChargeCategory", String.class);
		addColumn("CHARGE_NAME", "ChargeName", String.class);
		addHousekeeping();
		// The link reuses PRICING_RULE_KEY, registered above as a String column; no unique key is
		// set, so several actions may point at one rule.
		addParent("PricingRule", "PricingRule", YPM_Pricing_RuleDBHome.class, "PRICING_RULE_KEY", null);
	}
}
