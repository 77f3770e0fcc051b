/*
 * Contract for pricing items: price takes a YFSContext and a YPMPricingItem and returns a
 * YPMPricedItem.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMPricedItem;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;

public interface YPMItemPricer {

	public YPMPricedItem price(YFSContext oCtx, YPMPricingItem pricingItem);

}
