/*
 * Declares the column layout of table YPM_CATEGORY_ITEM_VW on one eagerly built shared instance,
 * and registers every column as String.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Category_Item_Vw;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Category_Item_VwDBHome extends YFSEntityDBHome<YPM_Category_Item_Vw> {
	/**
	 * This instance is built once during class initialization, so the registration in the
	 * constructor runs a single time per class loader, and getInstance always hands back that same
	 * object.
	 */
	private static final YPM_Category_Item_VwDBHome instance = new YPM_Category_Item_VwDBHome();
	public static YPM_Category_Item_VwDBHome getInstance() { return instance; }
	protected YPM_Category_Item_VwDBHome() {
		super("YPM_Category_Item_Vw", "YPM_CATEGORY_ITEM_VW", "CategoryItem", "CategoryItemList");
		addPrimaryKey("CATEGORY_ITEM_KEY", "CategoryItemKey");
		addColumn("ITEM_KEY", "ItemKey", String.class);
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("ITEM_ID", "ItemID", String.class);
		addColumn("UOM", "UnitOfMeasure", String.class);
		addColumn("CATEGORY_ID", "CategoryID", String.class);
		addColumn("CATEGORY_PATH", "CategoryPath", String.class);
	}
}
