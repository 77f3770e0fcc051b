/*
 * Lets a rules-engine rule also hand back the YPM_Pricing_Rule record that backs it.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;

public interface IBasePricingRule extends IRule
{
	public YPM_Pricing_Rule getPricingCartRule();

}
