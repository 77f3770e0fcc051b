/*
 * Adds a caller-supplied percentage of the line's unit price to lineAdjustment once, whatever the
 * quantity, and records the change as an adjustment entry.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/**
 	Applies extended item discount
*/
public class ItemSingleUnitPercentageDiscountAction extends BasePricingAction {
 /**
  * The percentage is in whole units and is scaled by 0.01. For example, 10 on a unit price of 30
  * adds 3.0.
  */
 private double dPercent = 0.0;

 public ItemSingleUnitPercentageDiscountAction(int item, double dPercent, YPM_Pricing_Rule_Action action) {
   super(item, action);
   this.dPercent = dPercent;
 }

 public void execute(IState state) {
   RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, "lineAdjustment");
   RuleEngineDoubleProperty unitPrice = getRuleEngineDoubleProperty(state, "unitPrice");
   double dOldValue = lineAdjustment.doubleValue();
   // add the adjustment
   lineAdjustment.add(new Double(dPercent * 0.01 * unitPrice.doubleValue()));
   addAdjustmentEntry(state, lineAdjustment.doubleValue() - dOldValue);
 }
}
