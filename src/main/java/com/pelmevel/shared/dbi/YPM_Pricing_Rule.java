/*
 * Abstract pricing-rule entity that declares the rule-kind checks and adjustment behaviour flags a
 * concrete subclass must answer.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleBase;
import java.util.List;

public abstract class YPM_Pricing_Rule extends YPM_Pricing_RuleBase {
	public abstract boolean isCouponRule();
	public abstract boolean isItemRule();
	public abstract boolean isManualRule();
	public abstract boolean isItemAttributeValueRule();
	public abstract boolean ignoreRuleOnManualAdjustment();
	public abstract boolean ignoreRuleOnPriceLock();
	public abstract boolean distributeAdjustment();
	/**
	 * Returns assignment entities filtered by the given enterprise code.
	 */
	public abstract List<YPM_Pricing_Rule_Assignment> getPricingRuleAssignmentList(String enterpriseCode);
}
