/*
 * Builds the list of rules-engine rules to evaluate for one priceable entity under a given
 * YFSContext.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;

import java.util.List;

public interface IPricingRuleFactory
{
	public List<IRule> getRules(YFSContext context,
			IYPMPriceableEntity entity);

}
