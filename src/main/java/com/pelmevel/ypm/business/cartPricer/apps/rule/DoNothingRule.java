/*
 * Pricing rule built from a stored record, one action and a pricing date; its getRuleActions
 * returns the inherited action list and applies no condition of its own.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;

import java.util.ArrayList;

public class DoNothingRule extends BasePricingRule {

    public DoNothingRule(YPM_Pricing_Rule dbRule, IAction actionToPerform,
            YTimestamp pricingDate) {
        super(dbRule, actionToPerform);

        super.setPricingDate(pricingDate);
    }

    public ArrayList<IAction> getRuleActions() {
        return m_ruleAction;
    }
}
