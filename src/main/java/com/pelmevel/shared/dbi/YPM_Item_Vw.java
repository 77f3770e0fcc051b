/*
 * Abstract subclass of YPM_Item_VwBase that adds no members of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Item_VwBase;

public abstract class YPM_Item_Vw extends YPM_Item_VwBase {
}
