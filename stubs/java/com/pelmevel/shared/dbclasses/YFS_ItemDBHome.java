// Stand-in for the platform's generated DB home of table YFS_ITEM; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_ItemDBHome extends YFSEntityDBHome<YFS_Item> {
	private static final YFS_ItemDBHome instance = new YFS_ItemDBHome();
	public static YFS_ItemDBHome getInstance() { return instance; }
	protected YFS_ItemDBHome() {
		super("YFS_Item", "YFS_ITEM", "Item", "ItemList");
		addPrimaryKey("ITEM_KEY", "ItemKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("ITEM_ID", "ItemID", String.class);
		addColumn("UOM", "UnitOfMeasure", String.class);
		addColumn("SHORT_DESCRIPTION", "ShortDescription", String.class);
		addColumn("DESCRIPTION", "Description", String.class);
		setUniqueKey("ORGANIZATION_CODE", "ITEM_ID", "UOM");
	}
}
