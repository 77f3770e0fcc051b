/*
 * Declares a single accessor: the adjustment amount as a boxed Double.
 */
package com.pelmevel.shared.ypm.priced;

public interface YPMPricedManualRuleAdjustment {

	public Double getAdjustment();

}
