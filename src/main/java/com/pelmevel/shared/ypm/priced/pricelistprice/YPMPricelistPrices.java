/*
 * Price-list pricing result whose only declared accessor returns the pricing date as a YTimestamp.
 */
package com.pelmevel.shared.ypm.priced.pricelistprice;

import com.pelmevel.yfc.date.YTimestamp;

public interface YPMPricelistPrices {

	public YTimestamp getPricing_Date();

}
