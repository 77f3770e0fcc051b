/*
 * Abstract pricelist header entity that declares type checks, a line-presence check and an
 * enterprise-scoped assignment lookup for subclasses.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderBase;
import java.util.List;

public abstract class YPM_Pricelist_Header extends YPM_Pricelist_HeaderBase {
	public abstract boolean isChildPricelist();
	public abstract boolean isMasterPricelist();
	public abstract boolean hasPricelistLines();
	public abstract List<YPM_Pricelist_Assignment> getPricelistAssignmentList(String enterpriseCode);
}
