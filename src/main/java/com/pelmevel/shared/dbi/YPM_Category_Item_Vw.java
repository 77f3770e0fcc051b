/*
 * Abstract entity type that adds no members to its base class.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Category_Item_VwBase;

public abstract class YPM_Category_Item_Vw extends YPM_Category_Item_VwBase {
}
