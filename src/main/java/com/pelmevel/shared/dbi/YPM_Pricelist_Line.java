/*
 * Extends YPM_Pricelist_LineBase with abstract hooks: a primary-line flag, a setter that takes a
 * line, a list of quantity-tier lines, and a setter for the item short description.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineBase;
import java.util.List;

public abstract class YPM_Pricelist_Line extends YPM_Pricelist_LineBase {
	public abstract boolean isPrimaryLine();
	public abstract void setPrimaryLine(YPM_Pricelist_Line primaryLine);
	public abstract List<YPM_Pricelist_Line> getPricelistLineQtyTierList();
	public abstract void setItemShortDescription(String s);
}
