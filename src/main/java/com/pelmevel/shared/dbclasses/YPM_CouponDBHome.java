/*
 * Maps table YPM_COUPON on a single shared instance, with the key, four String columns, the
 * housekeeping columns and a unique pair of organization code plus coupon ID.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_CouponDBHome extends YFSEntityDBHome<YPM_Coupon> {
	private static final YPM_CouponDBHome instance = new YPM_CouponDBHome();
	public static YPM_CouponDBHome getInstance() { return instance; }
	protected YPM_CouponDBHome() {
		super("YPM_Coupon", "YPM_COUPON", "Coupon", "CouponList");
		addPrimaryKey("COUPON_KEY", "CouponKey");
		addColumn("COUPON_ID", "CouponID", String.class);
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("IS_EXCLUSIVE", "IsExclusive", String.class);
		addHousekeeping();
		// Two coupons may share a COUPON_ID only when their ORGANIZATION_CODE differs; for
		// example, an ID such as SAVE10 may appear once per organization.
		setUniqueKey("ORGANIZATION_CODE", "COUPON_ID");
		// NONE: these rows are the rule's PricingRuleAssignmentList (RESTRICT), which the rule's validateDelete rules on
		addChildList("PricingRuleAssignmentList", "PricingRuleAssignmentList", YPM_Pricing_Rule_AssignmentDBHome.class, "PRICING_RULE_KEY", "PRICING_RULE_KEY", NONE, "Coupon");
	}
}
