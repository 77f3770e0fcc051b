/*
 * Binds category-item entities to their single shared DBHome, where the whole column mapping
 * lives.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Category_Item_VwBase extends YFCEntity {
	public YPM_Category_Item_VwDBHome getDBHomeInstance() { return YPM_Category_Item_VwDBHome.getInstance(); }
}
