/*
 * Spreads a percentage-based per-item discount over the rule's lines, branching on the cart's
 * distributeLineAdjustments flag. With "Y", the percentage becomes money once, using the first
 * line's unit price and the times-to-apply count, and is added to the cart linePriceTotal base
 * copy. That amount is handed out as flat single-unit amounts weighted by extended price, with the
 * remainder placed on the last line. Otherwise the count is walked line by line, giving each line
 * either a full percentage discount or a single-unit one scaled to the units it covers.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemSingleUnitFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemSingleUnitPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemPercentageDiscountAction;

import java.util.Iterator;

public class AggregatedMultiLineItemPercentageDiscountAction extends
		MultiLineItemPercentageDiscountAction {

	public AggregatedMultiLineItemPercentageDiscountAction(
			YPM_Pricing_Rule_Action action) {
		super(action);

	}

	public void execute(IState state) {
		//if program says that we are supposed to distribute the adjustment then, do so
		String sDristribute = (String) getString(state, "cart",
				"distributeLineAdjustments").getProperty().getValue();
		if(YFCObject.equals(sDristribute, "Y")){
			RuleEngineDoubleProperty totalAdj = getRuleEngineDoubleProperty(
					state, "cart", "linePriceTotal").getBaseCopy();
			// the unit price is picked from the first line
			RuleEngineDoubleProperty firstUnitPrice = getRuleEngineDoubleProperty(
					state, "line[" + getLineIndices().get(0) + "]", "unitPrice");
			// The percent becomes an amount: an adjustment of 10, a count of 2 and a first unit
			// price of 50 give 10 × 2 × 0.01 × 50 = 10. getLineIndices().get(0) assumes there is
			// at least one line.
			totalAdj.add(Double.valueOf(ruleAction.getAdjustment().doubleValue()
					* getTimesToApply().doubleValue() * .01 * firstUnitPrice
					.doubleValue()));
			double dRemaining = totalAdj.doubleValue();

			Iterator<String> iter = getLineIndices().iterator();
			while (iter.hasNext()) {
				String productIndex = iter.next();

				// the total is split across the lines as flat adjustments

				BasePricingAction discount = null;

				RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(
						state, "line[" + productIndex + "]", "lineAdjustment");
				double dOldVal = lineAdjustment.doubleValue();
				// All lines except the last take totalAdj × weight / getTotalWeight(), and a
				// weight of 1.0 under areAllLinesZero() makes the split even.
				if (iter.hasNext()) {
					double dLineWeight = getNumeric(state,
							"line[" + productIndex + "]", "extendedPrice").getProperty().doubleValue();
					if (areAllLinesZero()) {
						dLineWeight = 1.0;
					}
					double dPerLineAdjusment = (totalAdj.doubleValue() * dLineWeight)
							/ getTotalWeight();
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dPerLineAdjusment,
							ruleAction);
				} else {
					// The last line takes dRemaining, so rounding or a smaller applied amount on
					// earlier lines still leaves the full total assigned.
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dRemaining, ruleAction);
				}

				discount.setIsPartOfMultiLineAction(true);

				discount.perform(state);

				// subtract what this line actually received
				dRemaining = dRemaining
						- (lineAdjustment.doubleValue() - dOldVal);
			}

		} else {
			double dRemaining = getTimesToApply().doubleValue();
			Iterator<String> iter = getLineIndices().iterator();
			// Each line covers min(quantity, remaining count), and the loop ends once the count
			// reaches zero, so later lines may get nothing.
			while (iter.hasNext() && YFCDoubleUtils.greaterThan(dRemaining, 0)) {
				String productIndex = iter.next();
				Double dQuantity = (Double)getString(
						state, "line[" + productIndex + "]", "quantity").getProperty().getValue();
				double dTimesToApply = YFCDoubleUtils
						.min(dQuantity, dRemaining);
				
				BasePricingAction discount = null;
				// if the lastIndex is the constraint then use singleUnit bundle
				// apply else apply the bundle.
				if (YFCDoubleUtils.lessThan(dTimesToApply, dQuantity)
						 ) {
					discount = new ItemSingleUnitPercentageDiscountAction(new Integer(
							productIndex), ruleAction.getAdjustment() * dTimesToApply,
							ruleAction);
				} else {
					discount = new ItemPercentageDiscountAction(new Integer(productIndex),
							ruleAction);
				}

				discount.setIsPartOfMultiLineAction(true);

				dRemaining = dRemaining - dTimesToApply;
				// Here execute is called directly, while the distributing branch goes through
				// perform.
				discount.execute(state);
			}
		}
	}
}
