/*
 * Applies a percentage manual discount to one cart line during rule execution. The percentage
 * comes from a validated line adjustment or from the header adjustment passed in at construction,
 * and either falls back to the rule action's own adjustment. If no percentage is found, nothing is
 * applied and only a suggestion with default and maximum amounts is recorded. Otherwise the amount
 * is added to the line adjustment and a per-unit entry is logged.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

public class ItemPercentageManualRuleDiscountAction extends BasePricingAction {
	/**
	 * Header-level manual adjustment from the constructor; may be null, leaving only a line-level
	 * adjustment to trigger applying.
	 */
	private YPMPricedManualRuleAdjustment hdrAdjToApply = null;

	public ItemPercentageManualRuleDiscountAction(int lineIndex, YPM_Pricing_Rule_Action ruleAction, YPMPricedManualRuleAdjustment hdrAdjToApply) {
		super(lineIndex, ruleAction);
		this.hdrAdjToApply = hdrAdjToApply;
	}

	public void execute(IState state) {
		// first check if any adjustment passed
		Double dAdjustment = null;
		// dAdjustment could be a per unit or extended adjustment depending on if lineAdjToApply or hdrAdjToApply is involved
		YPMPricedManualRuleAdjustment lineAdjToApply = getManualRuleAdjustmentToApply(state, m_itemName);
		// A line adjustment that fails validation is dropped, so the header adjustment, if any, is
		// used instead.
		if (lineAdjToApply != null && !validatePassedManualAdjustment(lineAdjToApply)) {
			lineAdjToApply = null;		// kill lineAdjToApply if validation fails
		}
		
		// The line adjustment wins over the header one, and either with a null amount falls back
		// to the rule action's adjustment, which may itself be null and lead to the suggestion
		// branch.
		if (lineAdjToApply != null || hdrAdjToApply != null) {
			// a line or header manual adjustment actually exists      
			dAdjustment =
				lineAdjToApply == null
					? (hdrAdjToApply.getAdjustment() == null ? ruleAction.getAdjustment() : hdrAdjToApply.getAdjustment())
					:(lineAdjToApply.getAdjustment() == null ? ruleAction.getAdjustment() : lineAdjToApply.getAdjustment());
		}

		RuleEngineDoubleProperty unitPrice = getRuleEngineDoubleProperty(state, "unitPrice");
		RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, "lineAdjustment");
		// Read before any change so the logged difference is only this action's contribution.
		double dOldVal = lineAdjustment.doubleValue();
		RuleEngineDoubleProperty quantity = getRuleEngineDoubleProperty(state, "quantity");
		RuleEngineDoubleProperty perUnitAdjustment = unitPrice.getBaseCopy();
		if (dAdjustment == null) { // no manual adjustments allowed yet maximum manual adjustment allowed so display an 'Y' box
			Double perUnitAdj =
				ruleAction.getAdjustment() == null
					? null
					: new Double(
							perUnitAdjustment
								.add(new Double(unitPrice.doubleValue() * ruleAction.getAdjustment().doubleValue() * getTimesToApply().doubleValue() * 0.01))
								.doubleValue());
			Double adjAvail =
				perUnitAdj == null
					? null
					: new Double(lineAdjustment.getBaseCopy().add(new Double(perUnitAdj.doubleValue() * quantity.doubleValue())).doubleValue());
			// Multiplying the copy by zero starts the maximum from zero rather than from the
			// amount already added for perUnitAdj.
			Double maxPerUnitAdj =
				ruleAction.getMaximum_Manual_Adjustment() == null
					? null
					: new Double(perUnitAdjustment
							.multiply(new Double(0.0))
							.add(new Double(unitPrice.doubleValue() * ruleAction.getMaximum_Manual_Adjustment().doubleValue() * getTimesToApply().doubleValue() * 0.01))
							.doubleValue());
			Double maxAdjAvail =
				maxPerUnitAdj == null
					? null
					: new Double(lineAdjustment.getBaseCopy().add(new Double(maxPerUnitAdj.doubleValue() * quantity.doubleValue())).doubleValue());
			addApplicableManualRuleSuggestion(state, perUnitAdj, adjAvail, maxPerUnitAdj, maxAdjAvail);
		} else { // we have manual rule adjustments, so apply them as is
			// Example: unit price 20, percentage 10, applied once, quantity 3 gives 2 per unit and
			// 6 added to the line adjustment.
			lineAdjustment.add(new Double(unitPrice.doubleValue() * dAdjustment.doubleValue() * getTimesToApply().doubleValue() * 0.01 * quantity.doubleValue()));
			// also update the per unit adjustment summary
			perUnitAdjustment.add(new Double(unitPrice.doubleValue() * dAdjustment.doubleValue() * getTimesToApply().doubleValue() * 0.01));
			addPerUnitAdjustmentEntry(state, perUnitAdjustment.doubleValue(), lineAdjustment.doubleValue() - dOldVal);
		}
	}
}
