/*
 * Extends YPM_Pricing_Rule_ActionBase with one abstract accessor that returns attribute values as
 * a map keyed by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionBase;
import java.util.Map;

public abstract class YPM_Pricing_Rule_Action extends YPM_Pricing_Rule_ActionBase {
	public abstract Map<String, Object> getAttrValueMap();
}
