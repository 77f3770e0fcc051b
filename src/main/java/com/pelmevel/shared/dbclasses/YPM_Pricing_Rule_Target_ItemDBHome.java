/*
 * Registers the pricing-rule target item record with a primary key, three String columns,
 * housekeeping, a unique key and a parent link to the pricing rule.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_Target_ItemDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Target_Item> {
	private static final YPM_Pricing_Rule_Target_ItemDBHome instance = new YPM_Pricing_Rule_Target_ItemDBHome();
	public static YPM_Pricing_Rule_Target_ItemDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_Target_ItemDBHome() {
		super("YPM_Pricing_Rule_Target_Item", "YPM_PRICING_RULE_TARGET_ITEM", "PricingRuleTargetItem", "PricingRuleTargetItemList");
		addPrimaryKey("PRICING_RULE_TARGET_ITEM_KEY", "PricingRuleTargetItemKey");
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addColumn("TARGET_ITEM_ID", "TargetItemID", String.class);
		addColumn("TARGET_UOM", "TargetUOM", String.class);
		addHousekeeping();
		// One row per rule, target item and target unit. The same item may appear under one rule
		// in several units, but never twice in one unit.
		setUniqueKey("PRICING_RULE_KEY", "TARGET_ITEM_ID", "TARGET_UOM");
		addParent("PricingRule", "PricingRule", YPM_Pricing_RuleDBHome.class, "PRICING_RULE_KEY", null);
	}
}
