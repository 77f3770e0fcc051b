/*
 * Adds to a pricing item the order-level inputs: coupon lines, header adjustments, shipping
 * information and flags that steer rule execution.
 */
package com.pelmevel.shared.ypm.pricing;

import java.util.List;

public interface YPMPricingOrder extends YPMPricingItem {

	public List<YPMPricingCouponLine> getCouponLineList();

	public List<YPMManualHeaderAdjustment> getManualAdjustmentList();

	public List<YPMManualRuleHeaderAdjustment> getManualRuleAdjustmentList();

	public String getOrder_Reference();

	public YPMPricingShipInfo getPricing_Ship_Info();

	public boolean isShippingRuleExecutionSuppressed();

	public boolean suggestManualRuleAdjustments();

	public boolean runCatalogOnlyRules();

}
