// Stand-in for the platform's generated entity class of table YFS_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_AttributeBase;
import com.pelmevel.shared.ycp.YFSContext;

public class YFS_Attribute extends YFS_AttributeBase {
	public boolean IsAttributeValidForPricingRule() { return !equals(getAllowed_For_Pricing(), "N"); }
	public boolean isAssignedValueValid(YFSContext ctx, String value, Double doubleValue, Long integerValue) {
		if (equals(getData_Type(), "INTEGER")) return integerValue != null;
		if (equals(getData_Type(), "DECIMAL")) return doubleValue != null;
		return !isVoid(value);
	}
}
