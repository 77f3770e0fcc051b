/*
 * Input for a manual line adjustment: a per-unit amount, a per-line amount and an adjustment
 * identifier.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMManualLineAdjustment {

	public Double getAdjustment_Per_Unit();

	public Double getAdjustment_Per_Line();

	public String getAdjustment_Id();

}
