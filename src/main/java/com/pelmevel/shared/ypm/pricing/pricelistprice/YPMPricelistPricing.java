/*
 * Input for price-list pricing: an organization code, a pricing date, and the item lines to price,
 * each given as a YPMPricingItemLine.
 */
package com.pelmevel.shared.ypm.pricing.pricelistprice;

import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.List;

public interface YPMPricelistPricing {

	public String getOrganization_Code();

	public YTimestamp getPricing_Date();

	public List<YPMPricingItemLine> getPricingLineList();

}
