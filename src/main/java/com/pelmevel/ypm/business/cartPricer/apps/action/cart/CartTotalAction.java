/*
 * Builds the cart's order total in the rule-engine state by passing the order subtotal, and the
 * adjusted shipping total when shipping is not suppressed, to add on the order total property.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

public class CartTotalAction extends BasePricingAction {

	public void execute(IState state){
		RuleEngineDoubleProperty orderSubtotal = getRuleEngineDoubleProperty(state,"cart","orderSubTotal");
		RuleEngineDoubleProperty orderTotal = getRuleEngineDoubleProperty(state,"cart","orderTotal");
		String suppressShipping =(String)getString(state,"cart","suppressShipping").getProperty().getValue();
		// Shipping goes into the total only when the suppressShipping flag equals "N"; otherwise
		// only the subtotal is added.
		if (YFCObject.equals(suppressShipping,"N"))
			orderTotal.add(getRuleEngineDoubleProperty(state,"cart","adjustedShippingTotal"));
		orderTotal.add(orderSubtotal);
	}
	
}
