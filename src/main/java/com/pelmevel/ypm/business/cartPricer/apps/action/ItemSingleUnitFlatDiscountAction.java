/*
 * Adds a fixed amount, supplied by the caller rather than read from the rule action, to one
 * adjustment property of a line, and records the resulting change. The owning pricing rule decides
 * which property receives it: lineAdjustment, orderAdjustment or shippingChargeAdjustment.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/** 
    Applies extended item discount
*/
public class ItemSingleUnitFlatDiscountAction extends BasePricingAction {
 /**
  * This is the total amount for this line. It is added as is, with no quantity or unit-price
  * scaling.
  */
 private double dAdjustmentPerLine = 0.0;

 public ItemSingleUnitFlatDiscountAction(int item, double dAdjustmentPerLine, YPM_Pricing_Rule_Action action) {
   super(item, action);
   this.dAdjustmentPerLine = dAdjustmentPerLine;
 }
	
 protected String getLinePropertyNameForAdjustment() {
   // Item rules are checked first. Only non-item rules are split by category, and any category
   // other than PRICING, including a null one, falls through to shippingChargeAdjustment.
   if(ruleAction.getPricingRule().isItemRule())  // item discount (or) item discount for item cluster
    return "lineAdjustment";
   else if(YFCObject.equals(ruleAction.getPricingRule().getRule_Category(), "PRICING")) // request price type0 rule
    return "orderAdjustment";
   else
    return "shippingChargeAdjustment"; // shipping charge type0 rule
 }

 public void execute(IState state) {
   RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, getLinePropertyNameForAdjustment());
   double dOldVal = lineAdjustment.doubleValue();
   lineAdjustment.add(new Double(dAdjustmentPerLine));
   addAdjustmentEntry(state, lineAdjustment.doubleValue() - dOldVal);
 }
}
