/*
 * Applies a cart-level percentage adjustment. The rule action's adjustment is read as a percent of
 * the cart's linePriceTotal, and the resulting amount is added to orderAdjustment and recorded. If
 * the pricing rule distributes adjustments, that amount is then spread over the cart's lines that
 * have a positive linePrice, each weighted by its price.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemSingleUnitFlatDiscountAction;

import java.util.Iterator;
import java.util.List;

public class CartPercentageDiscountAction extends BasePricingAction{

	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(CartPercentageDiscountAction.class);
	public CartPercentageDiscountAction (YPM_Pricing_Rule_Action action) {
		super(action);
	}

	public void execute(IState state){
		RuleEngineDoubleProperty linePriceTotal = getRuleEngineDoubleProperty(state,"cart","linePriceTotal");
		RuleEngineDoubleProperty orderAdjustment = getRuleEngineDoubleProperty(state,"cart","orderAdjustment");
		double dOldVal = orderAdjustment.doubleValue();
		// Converts the percent to an amount: a linePriceTotal of 200 and an adjustment of 10 give
		// 200 * 10 * 0.01 = 20 added to orderAdjustment.
		orderAdjustment.add(linePriceTotal.doubleValue()*ruleAction.getAdjustment().doubleValue()*0.01);
		// Measured as the change in orderAdjustment, so the entry and the distributed total follow
		// what add stored.
		double dAdjustmentApplied = orderAdjustment.doubleValue() - dOldVal;
		addAdjustmentEntry(state,dAdjustmentApplied);
		if (ruleAction.getPricingRule().distributeAdjustment()) {
			List<String> lineIndexList = (List<String>) getString(state,"cart","lineIndexList").getProperty().getValue();
			// The amount handed over is the computed flat amount, not the percentage, which is why
			// the flat multi-line action serves here.
			MultiLineBasePricingAction mlbpa = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(dAdjustmentApplied,ruleAction);
			Iterator<String> iter = lineIndexList.iterator();
			while (iter.hasNext()) {
				String sLineIndex = iter.next();
				double dWeightForLine = getNumeric(state,"line["+sLineIndex+"]","linePrice").getProperty().doubleValue();
				// Lines with a zero or negative price are left out of the adjustment distribution.
				if (YFCDoubleUtils.lessThanEqualTo(dWeightForLine, 0.0)) {
					if (_cat.isVerboseEnabled()) {
						_cat.verbose(" Ignoring line with index " + sLineIndex + " for multi line action as it's weight is : " + dWeightForLine);
					}
					continue;
				}
				// The line's linePrice is its weight, and perform runs once after the loop.
				mlbpa.addLineIndex(sLineIndex,dWeightForLine);
			}
			mlbpa.perform(state);
		}
	}

}
