/*
 * Line-level pricing input: unit price, delivery method, pricing flags and manual adjustments for
 * one order line.
 */
package com.pelmevel.shared.ypm.pricing;

import java.util.List;

public interface YPMPricingOrderLine extends YPMPricingItemLine {

	public Double getUnit_Price();

	public String getDelivery_Method();

	public boolean isPriceLocked();

	public boolean isEligibleForShippingDiscount();

	public boolean isLinePriceForInformationOnly();

	public List<YPMManualLineAdjustment> getManualAdjustmentList();

	public List<YPMManualRuleLineAdjustment> getManualRuleAdjustmentList();

}
