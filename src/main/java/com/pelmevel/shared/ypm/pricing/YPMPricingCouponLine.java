/*
 * Coupon line input whose single accessor returns the coupon identifier.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMPricingCouponLine {

	public String getCoupon_Id();

}
