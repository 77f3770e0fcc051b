/*
 * Binds item entities to their single shared DBHome, which holds the whole mapping.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Item_VwBase extends YFCEntity {
	public YPM_Item_VwDBHome getDBHomeInstance() { return YPM_Item_VwDBHome.getInstance(); }
}
