/*
 * Merges the order-line and item-line pricing views into one line type that also reports its
 * index, its unit price and its owning priceable entity.
 */
package com.pelmevel.ypm.business.cartPricer.api.priceable;

import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine;

public interface IYPMPriceableEntityLine extends YPMPricingOrderLine, YPMPricingItemLine
{

	public int getLineIndex();

	public Double getUnitPrice();
		
	public IYPMPriceableEntity getPriceableEntity();

}
