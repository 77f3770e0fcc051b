/*
 * Pricing rule whose getRuleActions returns the actions it was built with, checking no condition
 * first, so those actions are offered on each evaluation.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;

import java.util.ArrayList;

/**
 * basic rule that always matches hard-coded price logic finds all matching
 * items
 */

public class AlwaysFiresRule extends BasePricingRule {

    public AlwaysFiresRule(IAction actionToPerform) {
        // No stored pricing record backs this rule, so null goes in its place.
        super(null, actionToPerform);
    }

    public AlwaysFiresRule(ArrayList actionsToPerform) {
        super(actionsToPerform);
    }

    public String getRuleName() {
        return "AlwaysFiresRule";
    }

    public ArrayList<IAction> getRuleActions() {
        return m_ruleAction;
    }
}
