/*
 * Adds to YPM_CouponBase one abstract flag, isExclusive, that concrete coupon classes must
 * implement.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_CouponBase;

public abstract class YPM_Coupon extends YPM_CouponBase {
	public abstract boolean isExclusive();
}
