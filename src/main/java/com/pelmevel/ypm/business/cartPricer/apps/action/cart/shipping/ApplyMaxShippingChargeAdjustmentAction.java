/*
 * Picks between the flat-fee and the non-flat-fee shipping adjustments stored on the cart state,
 * clears the one not chosen, and folds the chosen one into the cart's shipping totals. The
 * flat-fee value wins only when the flatShipFeeApplied flag is "Y" and the flat-fee value is less
 * than or equal to the non-flat value, meaning it is at least as large a reduction. The chosen
 * value is added to shippingChargeAdjustment, which then feeds shippingAdjustment and, after that,
 * adjustedShippingTotal.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

public class ApplyMaxShippingChargeAdjustmentAction
		extends
		BasePricingAction {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.comergent.api.appservices.rulesEngine.IAction#execute(com.comergent.api.appservices.rulesEngine.IState)
	 */
	public void execute(
			IState state) {
		String flatFeeApplied = (String) getString(state,
				"cart",
				"flatShipFeeApplied").getProperty().getValue();
		RuleEngineDoubleProperty flatFeeAdjustment = getRuleEngineDoubleProperty(state,
				"cart",
				"flatFeeShippingChargeAdjustment");
		
		RuleEngineDoubleProperty nonFlatFeeAdjustment = getRuleEngineDoubleProperty(state,
				"cart",
				"nonFlatFeeShippingChargeAdjustment");
		
		RuleEngineDoubleProperty shippingChargeAdjustment = null;
		
		// Example: a flat-fee value of -7 and a non-flat value of -5 give -7 <= -5, so the flat
		// fee is taken. A tie also goes to the flat fee, and any flag other than "Y" selects the
		// non-flat value.
		if(YFCObject.equals(flatFeeApplied, "Y")&&YFCDoubleUtils.lessThanEqualTo(flatFeeAdjustment.doubleValue(), nonFlatFeeAdjustment.doubleValue())){
			((YPMRuleEngineState)state).resetNonFlatFeeShippingAdjustments();
			shippingChargeAdjustment = getRuleEngineDoubleProperty(state,
					"cart",
					"shippingChargeAdjustment");
			shippingChargeAdjustment.add(flatFeeAdjustment);
		}else{
			((YPMRuleEngineState)state).resetFlatFeeShippingAdjustment();
			shippingChargeAdjustment = getRuleEngineDoubleProperty(state,
					"cart",
					"shippingChargeAdjustment");
			shippingChargeAdjustment.add(nonFlatFeeAdjustment);
		}
		
		
		// Add the Shipping Surcharge
		RuleEngineDoubleProperty shippingSurcharge = getRuleEngineDoubleProperty(state,
				"cart",
				"shippingSurcharge");
		
		RuleEngineDoubleProperty shippingAdjustment = getRuleEngineDoubleProperty(state,
				"cart",
				"shippingAdjustment");
		RuleEngineDoubleProperty shippingCharge = getRuleEngineDoubleProperty(state,
				"cart",
				"ShippingCharge");

		RuleEngineDoubleProperty adjustedShippingTotal = getRuleEngineDoubleProperty(state,
				"cart",
				"adjustedShippingTotal");
		
		shippingAdjustment.add(shippingSurcharge).add(shippingChargeAdjustment);
		
		// The total is built only after shippingAdjustment has been updated, so it includes the
		// surcharge and the chosen adjustment on top of the base charge.
		adjustedShippingTotal.add(shippingCharge).add(shippingAdjustment);
		
	}

}
