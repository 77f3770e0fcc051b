/*
 * Extends YPM_Pricing_Rule_Target_Attribute_ValueBase with abstract members: the YFS_Attribute the
 * value refers to, two validity checks (one for the assigned value, one for pricing use), and a
 * conversion to a YCMAttributeValueInputStruct.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueBase;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;

public abstract class YPM_Pricing_Rule_Target_Attribute_Value extends YPM_Pricing_Rule_Target_Attribute_ValueBase {
	public abstract YFS_Attribute getAttribute();
	public abstract boolean isAssignedValueValid();
	public abstract boolean isAttributeValidForPricing();
	public abstract YCMAttributeValueInputStruct getAttributeValueInputStruct();
}
