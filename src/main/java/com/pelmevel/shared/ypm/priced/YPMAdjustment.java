/*
 * Read-only view of one applied adjustment: the amount as a boxed Double, the pricing rule and the
 * rule action behind it, and whether it is manual.
 */
package com.pelmevel.shared.ypm.priced;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;

public interface YPMAdjustment {

	public Double getAdjustment_Applied();

	public YPM_Pricing_Rule getPricing_Rule();

	public YPM_Pricing_Rule_Action getPricing_Rule_Action();

	public boolean isManualAdjustment();

}
