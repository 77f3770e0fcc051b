// Stand-in for the platform's generated DB home of table YFS_REGION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_RegionDBHome extends YFSEntityDBHome<YFS_Region> {
	private static final YFS_RegionDBHome instance = new YFS_RegionDBHome();
	public static YFS_RegionDBHome getInstance() { return instance; }
	protected YFS_RegionDBHome() {
		super("YFS_Region", "YFS_REGION", "Region", "RegionList");
		addPrimaryKey("REGION_KEY", "RegionKey");
		addColumn("REGION_SCHEMA_KEY", "RegionSchemaKey", String.class);
		addColumn("PARENT_REGION_KEY", "ParentRegionKey", String.class);
		addColumn("COUNTRY", "Country", String.class);
		addColumn("STATE", "State", String.class);
		addColumn("CITY", "City", String.class);
		addColumn("ZIP_CODE", "ZipCode", String.class);
		addParent("Parent_Region", "ParentRegion", YFS_RegionDBHome.class, "PARENT_REGION_KEY", null);
	}
}
