/*
 * Applies a rule's flat shipping fee by turning it into an adjustment built from the fee and the
 * current charge, stored in flatFeeShippingChargeAdjustment. The rule is marked not applied when
 * the fee exceeds the charge, or when the stored adjustment is already a larger reduction.
 * Otherwise it sets flatShipFeeApplied to "Y", overwrites the stored adjustment and records an
 * adjustment entry.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping;

import com.comergent.api.appservices.rulesEngine.IProperty;
import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/**
 * CartShipFlatFeeAction adjusts the shipping charge for the order
 * 
 * 
 */
public class CartShipFlatFeeAction extends BasePricingAction {
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(CartShipFlatFeeAction.class); 

	/**
	 * Initialize the object
	 * 
	 * @param action
	 */
	public CartShipFlatFeeAction(
			YPM_Pricing_Rule_Action action) {
		super(action);
	}

    /* (non-Javadoc)
     * @see com.comergent.api.appservices.rulesEngine.IAction#execute(com.comergent.api.appservices.rulesEngine.IState)
     */
    public void execute(
            IState state) {
		RuleEngineDoubleProperty shippingCharge = getRuleEngineDoubleProperty(
				state,
				"cart",
				"ShippingCharge");
		// For example, a charge of 4 and a fee of 5 stop here, since applying the fee would raise
		// shipping instead of reducing it.
		if (YFCDoubleUtils.lessThan(shippingCharge.doubleValue(), ruleAction.getAdjustment())) {
			_cat.verbose("Shipping Charge is less than the flat fee adjustment, sc: " + shippingCharge.doubleValue() + " ff: " + ruleAction.getAdjustment());
			setActionExecutionStatus("YPM_RULE_NOT_APPLIED", null, true);
			return;
		}
        RuleEngineDoubleProperty defaultValue = getRuleEngineDoubleProperty(
                state,
                "cart",
                "orderAdjustment").getBaseCopy();
        // Adding Double.MAX_VALUE makes the default so large that, whenever this default is used,
        // the comparison below cannot reject the first flat fee.
        defaultValue.add(Double.valueOf(Double.MAX_VALUE));
		
        IProperty flatFeeAppliedProperty = getString(state, "cart", "flatShipFeeApplied").getProperty();
        String flatFeeApplied = (String)flatFeeAppliedProperty.getValue();
        RuleEngineDoubleProperty flatFeeShippingAdjustment = getRuleEngineDoubleProperty(state, "cart", "flatFeeShippingChargeAdjustment", defaultValue);
		_cat.verbose("Last applied flat fee shipping adjustment value is : "+flatFeeShippingAdjustment.doubleValue());
		_cat.verbose("New flat fee shipping adjustment value is : "+ruleAction.getAdjustment());
		// The chain starts from a base copy of the stored property, adds the charge, negates, then
		// adds the fee; from a zero base, a charge of 20 and a fee of 5 give -15.
		double dAdjustment = flatFeeShippingAdjustment.getBaseCopy().add(shippingCharge).multiply(-1.0).add(ruleAction.getAdjustment()).doubleValue();
		// A stored adjustment below the new one is a bigger reduction, so it is kept and this rule
		// is reported as not applied.
		if (YFCDoubleUtils.lessThan(flatFeeShippingAdjustment.doubleValue(), dAdjustment)) {
			setActionExecutionStatus("YPM_RULE_NOT_APPLIED", null, true);
			return;
		}
		if(!YFCObject.equals(flatFeeApplied, "Y"))
			flatFeeAppliedProperty.setValue("Y");
		// The following will make sure that only the latest value gets applied.
		flatFeeShippingAdjustment.multiply(0.0).add(Double.valueOf(dAdjustment));
        addAdjustmentEntry(
                state,
                Double.valueOf(dAdjustment),
                dAdjustment);
    }
}
