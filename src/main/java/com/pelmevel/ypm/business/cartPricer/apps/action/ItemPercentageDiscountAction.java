/*
 * Adds a percentage discount to one line, scaled by the unit price, the rule's percentage, the
 * rule's times-to-apply count and the quantity. It records the per-unit share alongside the total
 * change to lineAdjustment.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

public class ItemPercentageDiscountAction extends BasePricingAction { 
  public ItemPercentageDiscountAction(int lineIndex, YPM_Pricing_Rule_Action ruleAction) {
    super(lineIndex, ruleAction);
  }

 public void execute(IState state) {
    RuleEngineDoubleProperty unitPrice = getRuleEngineDoubleProperty(state, "unitPrice");
    RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, "lineAdjustment");
    double dOldVal = lineAdjustment.doubleValue();
    RuleEngineDoubleProperty quantity = getRuleEngineDoubleProperty(state, "quantity");
    // Example: unitPrice 50, adjustment -10, timesToApply 1 and quantity 4 give 50 * -10 * 1 *
    // 0.01 * 4 = -20.0 added to lineAdjustment.
    lineAdjustment.add(new Double(unitPrice.doubleValue() * ruleAction.getAdjustment().doubleValue() * getTimesToApply().doubleValue() * 0.01 * quantity.doubleValue()));
    RuleEngineDoubleProperty perUnitAdjustment =  unitPrice.getBaseCopy();
    // This is the same product without the quantity factor, so it is -5.0 per unit in the example,
    // added to the unitPrice base copy for the summary entry.
    perUnitAdjustment.add(new Double(unitPrice.doubleValue() * ruleAction.getAdjustment().doubleValue() * getTimesToApply().doubleValue() * 0.01));
    addPerUnitAdjustmentEntry(state, perUnitAdjustment.doubleValue(), lineAdjustment.doubleValue() - dOldVal);
  }
}
