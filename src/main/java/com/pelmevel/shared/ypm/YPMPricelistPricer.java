/*
 * Contract for price-list pricing: getPricelistPrices takes a YFSContext and a YPMPricelistPricing
 * input and returns YPMPricelistPrices.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricelistPrices;
import com.pelmevel.shared.ypm.pricing.pricelistprice.YPMPricelistPricing;

public interface YPMPricelistPricer {

	public YPMPricelistPrices getPricelistPrices(YFSContext oCtx, YPMPricelistPricing pricelistPricing);

}
