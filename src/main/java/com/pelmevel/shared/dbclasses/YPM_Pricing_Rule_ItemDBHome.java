/*
 * Registers the pricing-rule item record with a primary key, four columns and housekeeping, plus a
 * unique key and a parent link to the pricing rule.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_ItemDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Item> {
	private static final YPM_Pricing_Rule_ItemDBHome instance = new YPM_Pricing_Rule_ItemDBHome();
	public static YPM_Pricing_Rule_ItemDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_ItemDBHome() {
		super("YPM_Pricing_Rule_Item", "YPM_PRICING_RULE_ITEM", "PricingRuleItem", "PricingRuleItemList");
		addPrimaryKey("PRICING_RULE_ITEM_KEY", "PricingRuleItemKey");
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addColumn("ITEM_ID", "ItemID", String.class);
		addColumn("UOM", "UnitOfMeasure", String.class);
		addColumn("QUANTITY", "Quantity", Double.class);
		addHousekeeping();
		// One row per rule, item and unit. For example, an item under one rule may appear once in
		// two different units, but not twice in the same unit.
		setUniqueKey("PRICING_RULE_KEY", "ITEM_ID", "UOM");
		addParent("PricingRule", "PricingRule", YPM_Pricing_RuleDBHome.class, "PRICING_RULE_KEY", null);
	}
}
