/*
 * Maps table YPM_ITEM_VW as one shared instance with String columns and a child list of category
 * rows.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Item_Vw;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Item_VwDBHome extends YFSEntityDBHome<YPM_Item_Vw> {
	private static final YPM_Item_VwDBHome instance = new YPM_Item_VwDBHome();
	public static YPM_Item_VwDBHome getInstance() { return instance; }
	protected YPM_Item_VwDBHome() {
		super("YPM_Item_Vw", "YPM_ITEM_VW", "Item", "ItemList");
		addPrimaryKey("ITEM_KEY", "ItemKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("ITEM_ID", "ItemID", String.class);
		addColumn("UOM", "UnitOfMeasure", String.class);
		addColumn("SHORT_DESCRIPTION", "ShortDescription", String.class);
		addColumn("DESCRIPTION", "Description", String.class);
		// An item's CategoryItemList holds the category-item rows whose ITEM_KEY matches this
		// item's ITEM_KEY. No back-reference name is given, and the mode is NONE.
		addChildList("CategoryItemList", "CategoryItemList", YPM_Category_Item_VwDBHome.class, "ITEM_KEY", null, NONE, null);
	}
}
