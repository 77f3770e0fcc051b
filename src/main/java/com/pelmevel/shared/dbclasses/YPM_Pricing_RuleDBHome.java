/*
 * Maps table YPM_PRICING_RULE as one shared instance: eighteen typed columns, the housekeeping
 * columns, a unique name per organization, and six relationships that all join child tables on
 * PRICING_RULE_KEY.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_RuleDBHome extends YFSEntityDBHome<YPM_Pricing_Rule> {
	/**
	 * Created once during static initialization; passing the class literals to addChildList and
	 * addChild does not by itself initialize those other homes.
	 */
	private static final YPM_Pricing_RuleDBHome instance = new YPM_Pricing_RuleDBHome();
	public static YPM_Pricing_RuleDBHome getInstance() { return instance; }
	protected YPM_Pricing_RuleDBHome() {
		super("YPM_Pricing_Rule", "YPM_PRICING_RULE", "PricingRule", "PricingRuleList");
		addPrimaryKey("PRICING_RULE_KEY", "PricingRuleKey");
		addColumn("PRICING_RULE_NAME", "PricingRuleName", String.class);
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("RULE_TYPE", "RuleType", String.class);
		addColumn("RULE_CATEGORY", "RuleCategory", String.class);
		addColumn("PRICING_STATUS", "PricingStatus", String.class);
		addColumn("START_DATE_ACTIVE", "StartDateActive", YTimestamp.class);
		addColumn("END_DATE_ACTIVE", "EndDateActive", YTimestamp.class);
		addColumn("CURRENCY", "Currency", String.class);
		addColumn("IS_COUPON_RULE", "IsCouponRule", String.class);
		addColumn("IS_ITEM_RULE", "IsItemRule", String.class);
		addColumn("IS_MANUAL_RULE", "IsManualRule", String.class);
		addColumn("IS_ITEM_ATTRIBUTE_VALUE_RULE", "IsItemAttributeValueRule", String.class);
		addColumn("IGNORE_RULE_ON_MANUAL_ADJ", "IgnoreRuleOnManualAdjustment", String.class);
		addColumn("IGNORE_RULE_ON_PRICE_LOCK", "IgnoreRuleOnPriceLock", String.class);
		addColumn("DISTRIBUTE_ADJUSTMENT", "DistributeAdjustment", String.class);
		addColumn("ITEM_OPERATOR_CODE", "ItemOperatorCode", String.class);
		addColumn("MINIMIZE_NUMBER_OF_SHIPMENTS", "MinimizeNumberOfShipments", String.class);
		addColumn("CARRIER_SERVICE_CODE", "CarrierServiceCode", String.class);
		addHousekeeping();
		// Rule names are unique per ORGANIZATION_CODE, so the same name may exist in two
		// organizations.
		setUniqueKey("ORGANIZATION_CODE", "PRICING_RULE_NAME");
		// The first four lists use CASCADE and name PricingRule as the back-reference, which
		// matches the getPricingRule accessor on the action entity.
		addChildList("Pricing_Rule_ActionList", "PricingRuleActionList", YPM_Pricing_Rule_ActionDBHome.class, "PRICING_RULE_KEY", null, CASCADE, "PricingRule");
		addChildList("Pricing_Rule_ItemList", "PricingRuleItemList", YPM_Pricing_Rule_ItemDBHome.class, "PRICING_RULE_KEY", null, CASCADE, "PricingRule");
		addChildList("Pricing_Rule_Target_ItemList", "PricingRuleTargetItemList", YPM_Pricing_Rule_Target_ItemDBHome.class, "PRICING_RULE_KEY", null, CASCADE, "PricingRule");
		addChildList("Pricing_Rule_Target_Attribute_ValueList", "PricingRuleTargetAttributeValueList", YPM_Pricing_Rule_Target_Attribute_ValueDBHome.class, "PRICING_RULE_KEY", null, CASCADE, "PricingRule");
		// Coupon is registered with addChild, as a single row instead of a list, with CASCADE and
		// no back-reference name.
		addChild("Coupon", "Coupon", YPM_CouponDBHome.class, "PRICING_RULE_KEY", null, CASCADE, null);
		// The assignment list uses RESTRICT and the back-reference Pricing_Rule, and the coupon
		// home registers a NONE list over the same PRICING_RULE_KEY join, so a coupon reaches the
		// same assignment rows.
		addChildList("PricingRuleAssignmentList", "PricingRuleAssignmentList", YPM_Pricing_Rule_AssignmentDBHome.class, "PRICING_RULE_KEY", null, RESTRICT, "Pricing_Rule");
	}
}
