/*
 * Sums the cart's line price total and order adjustment from the rule-engine state and passes that
 * sum to add on the cart's order subtotal property.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

public class CartSubTotalAction extends BasePricingAction{

	public void execute(IState state){
		RuleEngineDoubleProperty orderSubTotal = getRuleEngineDoubleProperty(state,"cart","orderSubTotal");
		RuleEngineDoubleProperty linePriceTotal = getRuleEngineDoubleProperty(state,"cart","linePriceTotal");
		RuleEngineDoubleProperty orderAdjustment = getRuleEngineDoubleProperty(state,"cart","orderAdjustment");
		// A line total of 100.0 with an adjustment of -10.0 gives a single add of 90.0.
		orderSubTotal.add(linePriceTotal.doubleValue() + orderAdjustment.doubleValue());
	}
	
}
