/*
 * Applies a rule's shipping discount to the cart's non-flat-fee shipping adjustment. It caps the
 * result so that the shipping charge plus that adjustment does not end below zero after this
 * action, and it records the change actually applied.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/**
 * CartShipFlatDiscountAction adjusts the shipping charge for the order
 * 
 * 
 */
public class CartShipFlatDiscountAction extends BasePricingAction {
	/**
	 * Initialize the object
	 * 
	 * @param action
	 */
	public CartShipFlatDiscountAction(
			YPM_Pricing_Rule_Action action) {
		super(action);
	}

    /* (non-Javadoc)
     * @see com.comergent.api.appservices.rulesEngine.IAction#execute(com.comergent.api.appservices.rulesEngine.IState)
     */
    public void execute(
            IState state) {
        RuleEngineDoubleProperty defaultValue = getRuleEngineDoubleProperty(
                state,
                "cart",
                "shippingAdjustment").getBaseCopy();
        RuleEngineDoubleProperty nonFlatFeeShippingAdjustment = getRuleEngineDoubleProperty(
                state,
                "cart",
                "nonFlatFeeShippingChargeAdjustment",
                defaultValue);
		RuleEngineDoubleProperty shippingCharge = getRuleEngineDoubleProperty(
				state,
				"cart",
				"ShippingCharge");
		double dOldVal = nonFlatFeeShippingAdjustment.doubleValue();
		nonFlatFeeShippingAdjustment.add(ruleAction.getAdjustment());
		double dFinalValue = shippingCharge.doubleValue() + nonFlatFeeShippingAdjustment.doubleValue();
		// Example: a charge of 10, a prior adjustment of -4 and a rule adjustment of -8 give -12
		// and a final value of -2. Adding back 2 leaves -10, so the charge nets to exactly zero.
		if (YFCDoubleUtils.lessThan(dFinalValue, 0.0)) {
			nonFlatFeeShippingAdjustment.add(-1.0 * dFinalValue);
		}
        // The entry's second value is the change this action made, -6 in the example above, which
        // the cap can make smaller in size than the rule's adjustment.
        addAdjustmentEntry(
                state,
                Double.valueOf(defaultValue.add(ruleAction.getAdjustment())
                        .doubleValue()),
                nonFlatFeeShippingAdjustment.doubleValue() - dOldVal);
    }
}
