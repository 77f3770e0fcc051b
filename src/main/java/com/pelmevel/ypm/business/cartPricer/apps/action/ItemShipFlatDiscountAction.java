/*
 * Adds a flat per-unit shipping surcharge to a line and to the cart-level shipping surcharge, so
 * both totals move by the same amount. It then records a per-unit summary entry. Both surcharge
 * properties are fetched with a base copy of extendedPrice passed as their default value.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/** 
    Applies flat discount to the shipping
    */
public class ItemShipFlatDiscountAction extends BasePricingAction {
	public ItemShipFlatDiscountAction(int item, YPM_Pricing_Rule_Action action) {
		super(item, action);
	}
	
	public void execute(IState state) {
		// extended price is the default value for these properties
		RuleEngineDoubleProperty defaultValue = getRuleEngineDoubleProperty(state, "extendedPrice").getBaseCopy();
		// line shipping surcharge and order shipping surcharge
		RuleEngineDoubleProperty shippingSurcharge = getRuleEngineDoubleProperty(state, "shippingSurcharge", defaultValue);
		// This property is looked up under the "cart" path instead of the line. As a result, each
		// line that runs this action adds into one shared order-level surcharge.
		RuleEngineDoubleProperty orderShippingSurcharge = getRuleEngineDoubleProperty(state, "cart", "shippingSurcharge", defaultValue);
		
		double dOldValue = shippingSurcharge.doubleValue();
		RuleEngineDoubleProperty  dQuantity = getRuleEngineDoubleProperty(state, "quantity");
		// Example: an adjustment of 1.5 and a quantity of 2 add 3.0 to both the line and the cart
		// surcharge. Only the line's change is reported in the summary entry below.
		shippingSurcharge.add(new Double(ruleAction.getAdjustment().doubleValue() * dQuantity.doubleValue()));
		orderShippingSurcharge.add(new Double(ruleAction.getAdjustment().doubleValue() * dQuantity.doubleValue()));
		// also update the per unit adjustment summary
		RuleEngineDoubleProperty dPerUnitAdjustment =  getRuleEngineDoubleProperty(state, "unitPrice").getBaseCopy();
		dPerUnitAdjustment.add(ruleAction.getAdjustment());
		addPerUnitAdjustmentEntry(state,  dPerUnitAdjustment.doubleValue(), shippingSurcharge.doubleValue() -  dOldValue);
	}
}
