/*
 * Turns the coupon records that YPMCouponLoader returns for a priceable entity into rules, one
 * DoNothingRule per record, each dated with the entity's pricing date.
 */
package com.pelmevel.ypm.business.coupons.apps;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.action.DoNothingAction;
import com.pelmevel.ypm.business.cartPricer.apps.rule.DoNothingRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CouponValidationRuleFactory implements IPricingRuleFactory {

	public CouponValidationRuleFactory() {
	}

	public List<IRule> getRules(YFSContext env, IYPMPriceableEntity priceable) {
		List<IRule> rules = new ArrayList();
		// When the loader returns no coupons, the loop is skipped and an empty rule list is
		// returned.
		List<YPM_Pricing_Rule> allCouponDBRules = YPMCouponLoader.getAllCoupons(env, priceable);
		for (Iterator<YPM_Pricing_Rule> iter = allCouponDBRules.iterator(); iter.hasNext();) {
			// Each rule gets its own new DoNothingAction, and rules keep the loader's order.
			rules.add(new DoNothingRule(iter.next(), new DoNothingAction(),priceable.getPricing_Date()));
		}
		return rules;
	}
	
}
