/*
 * Input for a manual order-level adjustment: an amount and an adjustment identifier.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMManualHeaderAdjustment {

	public Double getAdjustment();

	public String getAdjustment_Id();

}
