/*
 * Passes a stored pricing rule and one action to the base class; getRuleActions returns the
 * inherited action list unchanged, adding no test of its own.
 */
package com.pelmevel.ypm.business.cartPricer.apps.applicableRule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;

import java.util.ArrayList;

public class ItemQuantityOrCombinationRule extends BasePricingRule {
	public ItemQuantityOrCombinationRule(YPM_Pricing_Rule dbRule,
			IAction actionToPerform) {
		super(dbRule, actionToPerform);
	}

	public ArrayList<IAction> getRuleActions() {
		return m_ruleAction;
	}
}
