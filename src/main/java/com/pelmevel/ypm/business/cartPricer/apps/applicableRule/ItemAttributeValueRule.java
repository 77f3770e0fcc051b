/*
 * Wraps a pricing rule that carries one fixed action instead of quantity tiers, and reports
 * whether any cart item has all of the rule's target attribute values. isRuleTargetPresent reads
 * the cart's item-to-attribute map from rule state and tests each item with the inherited
 * isSubsetOf. That check ignores each attribute's pricing rule key when comparing.
 */
package com.pelmevel.ypm.business.cartPricer.apps.applicableRule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.rule.FeatureBasedANDItemQuantityRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemAttributeValueRule extends FeatureBasedANDItemQuantityRule {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(ItemAttributeValueRule.class);

	public ItemAttributeValueRule(YPM_Pricing_Rule dbRule,
			IAction actionToPerform, YTimestamp pricingDate) {
		// Tiers are passed as null because this class overrides getRuleActions, so the parent's
		// tier walk never runs for it.
		super(dbRule, null, pricingDate);

		m_ruleAction.add(actionToPerform);

	}

	/**
	 * Returns the single constructor-supplied action whatever the cart holds; whether the rule
	 * applies is decided separately by isRuleTargetPresent.
	 */
	public ArrayList<IAction> getRuleActions() {

		return m_ruleAction;
	}

	public boolean isRuleTargetPresent() {

		boolean retVal = false;

		Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>> prodFtrMap = (Map) this
				.getString("cart",
						"prodFtrMap").getProperty()
				.getValue();

		List<YPM_Pricing_Rule_Target_Attribute_Value> ruleAttrValList = this.m_dbRule
				.getPricing_Rule_Target_Attribute_ValueList();
		List<YPM_Pricing_Rule_Target_Attribute_Value> itemAttrValList;

		ItemUOMStruct oItemUOMStruct;

		// we need to loop through the prodFtrMap and checks whether the item
		// group price rule is present against each item or not.

		Iterator<ItemUOMStruct> iter = prodFtrMap.keySet().iterator();

		// Stops at the first matching item. An empty map leaves the result false. A rule with no
		// target attributes matches the first item, since isSubsetOf returns true for an empty
		// target list.
		while (iter.hasNext()) {
			oItemUOMStruct = iter.next();
			itemAttrValList = prodFtrMap.get(oItemUOMStruct);
			retVal = this.isSubsetOf(ruleAttrValList, itemAttrValList);
			if (retVal)
				break;
		}

		_cat.debug("IsRuleTargetPresent --------> " + retVal);

		return retVal;
	}
}
