// Stand-in for the platform's generated entity base of table YFS_REGION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_RegionBase extends YFCEntity {
	public YFS_RegionDBHome getDBHomeInstance() { return YFS_RegionDBHome.getInstance(); }
	public String getRegion_Key() { return (String) getColumnValue("REGION_KEY"); }
	public String getParent_Region_Key() { return (String) getColumnValue("PARENT_REGION_KEY"); }
	public YFS_Region getParent_Region() { return (YFS_Region) getRelated("Parent_Region"); }
}
