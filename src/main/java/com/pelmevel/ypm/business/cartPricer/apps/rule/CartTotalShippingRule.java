/*
 * Chooses a shipping action from tiers keyed by the cart's order subtotal. The rule is built from
 * a stored pricing record, a tier list and a pricing date. When the engine asks for actions, it
 * reads the subtotal from the shared state and adds the action of the highest tier that the
 * subtotal reaches.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.ypm.business.cartPricer.api.TieredAmountActions;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.ArrayList;
import java.util.List;

public class CartTotalShippingRule extends BasePricingRule {

	protected List<TieredAmountActions> m_discountTiers = null;

	public CartTotalShippingRule(YPM_Pricing_Rule dbRuleRecord,
			List<TieredAmountActions> discountTiers, YTimestamp effectiveDate) {

		super(dbRuleRecord);

		this.m_discountTiers = discountTiers;
		setPricingDate(effectiveDate);

	}

	public String getRuleName() {

		return "CartTotalShippingRule";
	}

	public ArrayList<IAction> getRuleActions() {
	    
	    // Returns null, not a list, when the stored rule opts out on manual adjustments and the
	    // cart has one.
	    if (this.m_dbRule.ignoreRuleOnManualAdjustment() && (( YPMRuleEngineState ) m_state).hasAnyManualAdjustment("cart")) {
	        return null;
	    }

		IStateEntry totalEntry = m_state.getStateEntry(
				"cart",
				"orderSubTotal");

		if (totalEntry != null) {

			double amount = totalEntry.getProperty().doubleValue();

			// walk the tiers and see if any of them
			// apply and take the first one that
			// does. iterate from the GREATEST to the LEAST
			// which means walking the indices in reverse.
			int max = m_discountTiers.size();
			// Assumes tiers sorted by ascending amount: with tiers 50 and 100 and a subtotal of
			// 75, tier 100 is skipped and tier 50's action is taken; below every tier nothing is
			// added.
			for (int i = (max - 1); i >= 0; i--) {
				TieredAmountActions taa = m_discountTiers.get(i);
				if (amount >= taa.getAmount()) {
					m_ruleAction.add(taa.getAction());
					break;
				}
			}
		}

		return m_ruleAction;
	}
}
