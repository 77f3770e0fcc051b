/*
 * Applies a flat cart adjustment that was chosen manually for this rule, or offers the rule as a
 * manual suggestion when no such adjustment is available. When getManualRuleAdjustmentToApply
 * returns an adjustment that passes validation, its amount is added to the cart's orderAdjustment,
 * recorded, and optionally spread over the positively priced lines. If the adjustment carries no
 * amount, the rule action's own amount is used. Otherwise the rule's default and maximum manual
 * amounts are reported through addApplicableManualRuleSuggestion.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemSingleUnitFlatDiscountAction;

import java.util.Iterator;
import java.util.List;

public class CartFlatManualRuleDiscountAction extends BasePricingAction {

	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(CartFlatManualRuleDiscountAction.class);

	public CartFlatManualRuleDiscountAction(YPM_Pricing_Rule_Action action) {
		super(action);
	}

	public void execute(IState state) {
		YPMPricedManualRuleAdjustment adjToApply = getManualRuleAdjustmentToApply(
				state, "cart");
		if (adjToApply != null && validatePassedManualAdjustment(adjToApply)) {
			// A passed adjustment with no amount still applies, using the rule's configured amount
			// instead.
			Double adjustment = adjToApply.getAdjustment() == null ? ruleAction
					.getAdjustment() : adjToApply.getAdjustment();
			RuleEngineDoubleProperty orderAdjEntry = getRuleEngineDoubleProperty(
					state, "cart", "orderAdjustment");
			double dOldValue = orderAdjEntry.doubleValue();
			orderAdjEntry.add(adjustment.doubleValue());// flat discount
			// This is the before and after difference, so the entry and the distributed amount
			// follow what add stored, not the requested value.
			double dAdjustmentApplied = orderAdjEntry.doubleValue()
					- dOldValue;
			addAdjustmentEntry(state, dAdjustmentApplied);
			// Distribute the adjustment across the lines of the cart if the
			// rule asks for it
			if (ruleAction.getPricingRule().distributeAdjustment()) {
				List<String> lineIndexList = (List<String>) getString(state,
						"cart", "lineIndexList").getProperty().getValue();
				MultiLineBasePricingAction mlbpa = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(
						dAdjustmentApplied, ruleAction);
				Iterator<String> iter = lineIndexList.iterator();
				while (iter.hasNext()) {
					String sLineIndex = iter.next();
					double dWeightForLine = getNumeric(state,
							"line[" + sLineIndex + "]", "linePrice")
							.getProperty().doubleValue();
					// Lines with a zero or negative price are left out of
					// the adjustment distribution.
					if (YFCDoubleUtils.lessThanEqualTo(dWeightForLine, 0.0)) {
						if (_cat.isVerboseEnabled()) {
							_cat.verbose(" Ignoring line with index "
									+ sLineIndex
									+ " for multi line action as it's weight is : "
									+ dWeightForLine);
						}
						continue;
					}
					// The weight is the line's linePrice. perform runs once, after every line with
					// a positive price has been added.
					mlbpa.addLineIndex(sLineIndex, dWeightForLine);
				}
				mlbpa.perform(state);
			}

		} else {
			// In this branch the amounts are built from the base copy of orderAdjustment, and no
			// add is made on the property that the applying branch changes.
			RuleEngineDoubleProperty adjValue = getRuleEngineDoubleProperty(
					state,"cart","orderAdjustment").getBaseCopy();

			// Each amount is formed by multiplying adjValue by zero and then adding the rule
			// value, so reusing adjValue for both amounts does not carry one into the other. For
			// example, an adjustment of 5 and a maximum of 20 give 5.0 and 20.0. A null rule value
			// is passed on as null.
			addApplicableManualRuleSuggestion(state,null,
					ruleAction.getAdjustment() == null ? null : adjValue.multiply(new Double(0.0)).add(ruleAction.getAdjustment()).doubleValue(),
					null,
					ruleAction.getMaximum_Manual_Adjustment() == null ? null : adjValue.multiply(new Double(0.0)).add(ruleAction.getMaximum_Manual_Adjustment()).doubleValue()
					);
		}
	}

}
