/*
 * Rule-engine action that records the firing rule: it takes the state's current rule, reads its
 * stored pricing record and appends that record to the state's list of applicable pricing rules.
 */
package com.pelmevel.ypm.business.cartPricer.apps.applicableRuleAction;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.IBasePricingRule;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

public class ApplicableItemRuleAction extends BasePricingAction {
    private static final YFCLogCategory _cat = YFCLogCategory.instance(ApplicableItemRuleAction.class);

    public void execute(IState state) {

        _cat.verbose("Executing ApplicableItemRuleAction !!");

        IRule rule = state.getCurrentRule();

        // Both casts assume the engine supplies an IBasePricingRule and an IPricingState; any
        // other type raises a ClassCastException here.
        YPM_Pricing_Rule dbRule = ((IBasePricingRule) rule).getPricingCartRule();

        ((IPricingState) state).addToApplicablePricingRuleList(dbRule);

    }

}
