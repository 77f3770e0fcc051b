/*
 * Applies a rule's flat per-item discount to the lines from getLineIndices(), in one of two modes
 * chosen by the cart's distributeLineAdjustments value. With "Y", a single total is built from the
 * cart linePriceTotal base copy plus the adjustment times getTimesToApply(). That total is spread
 * as single-unit flat amounts weighted by extended price, and the last line takes whatever is
 * left. Otherwise the times-to-apply count is used up line by line against each line's quantity.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemSingleUnitFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemFlatDiscountAction;

import java.util.Iterator;

public class AggregatedMultiLineItemFlatDiscountAction extends
		MultiLineItemFlatDiscountAction {

	public AggregatedMultiLineItemFlatDiscountAction(
			YPM_Pricing_Rule_Action action) {
		super(action);

	}

	public void execute(IState state) {
		//if program says that we are supposed to distribute the adjustment then, do so
		String sDristribute = (String) getString(state, "cart",
				"distributeLineAdjustments").getProperty().getValue();
		if(YFCObject.equals("Y", sDristribute)){
			RuleEngineDoubleProperty totalAdj = getRuleEngineDoubleProperty(
					state, "cart", "linePriceTotal").getBaseCopy();
			totalAdj.add(Double.valueOf(ruleAction.getAdjustment().doubleValue()
					* getTimesToApply().doubleValue()));
			// dRemaining holds the part of the total not yet placed, and the last line receives it
			// so that the shares still add up to the total.
			double dRemaining = totalAdj.doubleValue();
			

			Iterator<String> iter = getLineIndices().iterator();
			while (iter.hasNext()) {
				String productIndex = iter.next();


				BasePricingAction discount = null;

				RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(
						state, "line[" + productIndex + "]", "lineAdjustment");
				double dOldVal = lineAdjustment.doubleValue();
				if (iter.hasNext()) {
					
					//NOTE: Splitting only by ext amt
					double dLineWeightPrice = getNumeric(state,
							"line[" + productIndex + "]", "extendedPrice").getProperty().doubleValue();
					// When areAllLinesZero() holds, each line weighs 1.0, so the shares come out
					// even instead of following zero prices.
					if (areAllLinesZero()) {
						dLineWeightPrice = 1.0;
					}
					double dPerLineAdjusment = (totalAdj.doubleValue() * dLineWeightPrice)
							/ getTotalWeight();
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dPerLineAdjusment,
							ruleAction);
				} else {
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dRemaining, ruleAction);
				}


				discount.setIsPartOfMultiLineAction(true);

				discount.perform(state);

				
				// Deducts the change actually seen in lineAdjustment, not the share requested, so
				// the last line absorbs any shortfall.
				dRemaining = dRemaining
						- (lineAdjustment.doubleValue() - dOldVal);
			}
		} else {
			double dRemaining = getTimesToApply().doubleValue();
			Iterator<String> iter = getLineIndices().iterator();
			// A count of 5 over quantities 3 and 4 gives the first line the whole-line discount (3
			// of 3), leaving 2. The second line then gets a single-unit amount of adjustment × 2,
			// leaving 0, and the loop stops.
			while (iter.hasNext() && YFCDoubleUtils.greaterThan(dRemaining, 0)) {
				String productIndex = iter.next();
				Double dQuantity = (Double)getString(
						state, "line[" + productIndex + "]", "quantity").getProperty().getValue();
				double dTimesToApply = YFCDoubleUtils
						.min(dQuantity, dRemaining);
				
				BasePricingAction discount = null;
				// if the lastIndex is the constraint then use singleUnit bundle
				// apply else apply the bundle.
				if (YFCDoubleUtils.lessThan(dTimesToApply, dQuantity)) {
					discount = new ItemSingleUnitFlatDiscountAction(new Integer(
							productIndex), ruleAction.getAdjustment() * dTimesToApply,
							ruleAction);
				} else {
					discount = new ItemFlatDiscountAction(new Integer(productIndex),
							ruleAction);
				}

				discount.setIsPartOfMultiLineAction(true);

				dRemaining = dRemaining - dTimesToApply;
				discount.perform(state);
			}
		}
	}
}
