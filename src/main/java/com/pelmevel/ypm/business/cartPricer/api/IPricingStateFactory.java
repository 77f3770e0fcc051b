/*
 * Hands out a pricing state for a priceable entity and pricer, and takes that state back through
 * releaseState.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;

public interface IPricingStateFactory
{
	public IPricingState getState(YFSContext pContext,
			IYPMPriceableEntity pPriceableEntity, IYPMPricer pPricer);

	/**
	 * The parameter order here is state, pricer, entity, which differs from getState's context,
	 * entity, pricer.
	 */
	public void releaseState(IPricingState pricingState, IYPMPricer pricer, IYPMPriceableEntity pPriceableEntity);

}
