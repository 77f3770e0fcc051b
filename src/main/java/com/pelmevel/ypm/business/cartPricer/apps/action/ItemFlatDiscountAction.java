/*
 * Adds a flat per-unit discount to one line. The rule's adjustment is multiplied by the line
 * quantity and added to lineAdjustment. A per-unit summary entry then records the adjustment,
 * applied to the unitPrice base copy, together with the change measured on lineAdjustment.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/** 
    Applies flat discount to the various components of the line
*/
public class ItemFlatDiscountAction extends BasePricingAction {
  public ItemFlatDiscountAction(int lineId, YPM_Pricing_Rule_Action ruleAction) {
    super(lineId, ruleAction);
  }
	
 public void execute(IState state) {
    RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, "lineAdjustment");
    double dOldVal = lineAdjustment.doubleValue();
    RuleEngineDoubleProperty quantity = getRuleEngineDoubleProperty(state, "quantity");
    // Example: an adjustment of -2.0 and a quantity of 3 add -6.0 to lineAdjustment. Unlike the
    // percentage action, getTimesToApply plays no part here.
    lineAdjustment.add(new Double(ruleAction.getAdjustment().doubleValue() * quantity.doubleValue()));
    // also update the per unit adjustment summary
    RuleEngineDoubleProperty dPerUnitAdjustment = getRuleEngineDoubleProperty(state, "unitPrice").getBaseCopy();
    dPerUnitAdjustment.add(ruleAction.getAdjustment());
    // The second argument is the change read back from lineAdjustment after the add, which is -6.0
    // in the example above.
    addPerUnitAdjustmentEntry(state, dPerUnitAdjustment.doubleValue(), lineAdjustment.doubleValue() -  dOldVal);
 }
}
