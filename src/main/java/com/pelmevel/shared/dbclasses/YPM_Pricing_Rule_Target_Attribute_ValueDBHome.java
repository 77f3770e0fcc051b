/*
 * Registers the target attribute value record with a primary key, seven typed columns,
 * housekeeping and a parent link to the pricing rule. The instance is built once, at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_Target_Attribute_ValueDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Target_Attribute_Value> {
	private static final YPM_Pricing_Rule_Target_Attribute_ValueDBHome instance = new YPM_Pricing_Rule_Target_Attribute_ValueDBHome();
	public static YPM_Pricing_Rule_Target_Attribute_ValueDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_Target_Attribute_ValueDBHome() {
		// The table name is abbreviated, while the entity and element names are spelled out.
		super("YPM_Pricing_Rule_Target_Attribute_Value", "YPM_PRCNG_RULE_TARG_ATTR_VALUE", "PricingRuleTargetAttributeValue", "PricingRuleTargetAttributeValueList");
		addPrimaryKey("PRCNG_RULE_TARG_ATTR_VALUE_KEY", "PricingRuleTargetAttributeValueKey");
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		// The camel-case names carry a Target prefix that the column names lack; getter names in
		// the base class follow the same pattern.
		addColumn("ATTRIBUTE_ID", "TargetAttributeID", String.class);
		addColumn("ATTRIBUTE_DOMAIN_ID", "TargetAttributeDomainID", String.class);
		addColumn("ATTRIBUTE_GROUP_ID", "TargetAttributeGroupID", String.class);
		addColumn("ATTRIBUTE_VALUE", "TargetAttributeValue", String.class);
		addColumn("ATTRIBUTE_INTEGER_VALUE", "TargetAttributeIntegerValue", Long.class);
		addColumn("ATTRIBUTE_DOUBLE_VALUE", "TargetAttributeDoubleValue", Double.class);
		addHousekeeping();
		// No unique key is declared, so one rule may hold several rows for the same attribute.
		addParent("PricingRule", "PricingRule", YPM_Pricing_RuleDBHome.class, "PRICING_RULE_KEY", null);
	}
}
