/*
 * Builds the catalog-pricing rule list. It takes the rows from the inherited getItemRules, keeps
 * only those with rule type ITEM_QUANTITY and category PRICING, and converts them through the
 * inherited helper with the shipping flag false. It then appends an always-firing line-price
 * summation last, so the summation follows every item-quantity rule in the list.
 */
package com.pelmevel.ypm.business.coupons.apps;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.PricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.apps.action.LinePriceSummationAction;
import com.pelmevel.ypm.business.cartPricer.apps.rule.AlwaysFiresRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CatalogPricingRuleFactory extends PricingRuleFactory {

	@Override
	public ArrayList getRules(YFSContext oEnv, IYPMPriceableEntity priceable) {
		ArrayList ruleList = new ArrayList();
		List<YPM_Pricing_Rule> pricingRuleList = getItemRules(oEnv, priceable);
		List<YPM_Pricing_Rule> catalogPricingRules = getItemQuantityAndAttributeRules(pricingRuleList);
		ruleList.addAll(getPricingOrShippingItemRulesList(oEnv, catalogPricingRules, priceable, false));
		// Add the rule for line price
		ruleList.add(new AlwaysFiresRule(new LinePriceSummationAction()));
		return ruleList;
	}

	/**
	 * Get the Item Quantity pricing Rules from the List of the Rules
	 */
	private List<YPM_Pricing_Rule> getItemQuantityAndAttributeRules(
			List<YPM_Pricing_Rule> itemRules) {
		// Filters into a new list, leaving the caller's list unchanged. A rule must match both the
		// type and the category to be kept.
		List<YPM_Pricing_Rule> catalogRules = new ArrayList<YPM_Pricing_Rule>();
		Iterator<YPM_Pricing_Rule> iterator = itemRules.iterator();
		YPM_Pricing_Rule dbRule;
		while(iterator.hasNext()) {
			dbRule = iterator.next();
			if(YFCObject.equals("ITEM_QUANTITY", dbRule.getRule_Type())
					&& YFCObject.equals("PRICING", dbRule.getRule_Category())) {
				catalogRules.add(dbRule);
			}
		}
		return catalogRules;
	}
}
