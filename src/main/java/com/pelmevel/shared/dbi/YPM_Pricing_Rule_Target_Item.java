/*
 * Abstract subclass of YPM_Pricing_Rule_Target_ItemBase with no members of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemBase;

public abstract class YPM_Pricing_Rule_Target_Item extends YPM_Pricing_Rule_Target_ItemBase {
}
