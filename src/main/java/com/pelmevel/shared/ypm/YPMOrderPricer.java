/*
 * Contract for pricing orders: price turns a YPMPricingOrder into a YPMPricedOrder within the
 * given YFSContext.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMPricedOrder;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;

public interface YPMOrderPricer {

	public YPMPricedOrder price(YFSContext oCtx, YPMPricingOrder pricingOrder);

}
