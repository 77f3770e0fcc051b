/*
 * Registers the pricing-rule assignment record: a primary key, nine String columns, housekeeping,
 * a unique key and two parent links. An assignment ties a rule to an enterprise, customer, region
 * and similar scopes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_AssignmentDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Assignment> {
	private static final YPM_Pricing_Rule_AssignmentDBHome instance = new YPM_Pricing_Rule_AssignmentDBHome();
	public static YPM_Pricing_Rule_AssignmentDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_AssignmentDBHome() {
		super("YPM_Pricing_Rule_Assignment", "YPM_PRICING_RULE_ASSIGNMENT", "PricingRuleAssignment", "PricingRuleAssignmentList");
		addPrimaryKey("PRICING_RULE_ASSIGNMENT_KEY", "PricingRuleAssignmentKey");
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addColumn("ENTERPRISE_CODE", "EnterpriseCode", String.class);
		addColumn("CUSTOMER_ID", "CustomerID", String.class);
		addColumn("CUSTOMER_TYPE", "CustomerType", String.class);
		addColumn("SHAREABLE", "Shareable", String.class);
		addColumn("REGION_KEY", "RegionKey", String.class);
		addColumn("VERTICAL", "Vertical", String.class);
		addColumn("RELATIONSHIP_TYPE", "RelationshipType", String.class);
		addColumn("CUSTOMER_LEVEL", "CustomerLevel", String.class);
		addHousekeeping();
		// The key covers every column except the primary key and SHAREABLE. Two rows that differ
		// only in SHAREABLE therefore have the same key.
		setUniqueKey("PRICING_RULE_KEY", "ENTERPRISE_CODE", "CUSTOMER_ID", "CUSTOMER_TYPE", "REGION_KEY", "VERTICAL", "RELATIONSHIP_TYPE", "CUSTOMER_LEVEL");
		addParent("Pricing_Rule", "PricingRule", YPM_Pricing_RuleDBHome.class, "PRICING_RULE_KEY", null);
		// Unlike the Pricing_Rule link, which passes null as its last argument, this one names
		// PRICING_RULE_KEY on both sides, so a coupon is matched through the shared rule key.
		addParent("Coupon", "Coupon", YPM_CouponDBHome.class, "PRICING_RULE_KEY", "PRICING_RULE_KEY");
	}
}
