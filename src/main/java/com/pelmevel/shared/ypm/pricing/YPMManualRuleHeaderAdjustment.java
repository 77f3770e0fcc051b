/*
 * Input for a manual header adjustment tied to a pricing rule, given by key and name, with its
 * amount.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMManualRuleHeaderAdjustment {

	public String getPricing_Rule_Key();

	public String getPricing_Rule_Name();

	public Double getAdjustment();

}
