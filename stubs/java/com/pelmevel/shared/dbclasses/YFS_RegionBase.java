// Stand-in for the platform's generated entity base of table YFS_REGION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_RegionBase extends YFCEntity {
	public YFS_RegionDBHome getDBHomeInstance() { return YFS_RegionDBHome.getInstance(); }
	public static YFS_Region newInstance() { return YFS_RegionDBHome.getInstance().newEntity(null); }
	public static YFS_Region newInstance(YFCDBContext ctx) { return YFS_RegionDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_RegionDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_RegionDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_RegionDBHome.getInstance().getAttributeType(x); }
	public YFS_Region readXML(YFCElement e) { return (YFS_Region) super.readXML(e); }
	public String getRegion_Key() { return (String) getColumnValue("REGION_KEY"); }
	public void setRegion_Key(String v) { setColumnValue("REGION_KEY", v); }
	public String getParent_Region_Key() { return (String) getColumnValue("PARENT_REGION_KEY"); }
	public String getState() { return (String) getColumnValue("STATE"); }
	public void setState(String v) { setColumnValue("STATE", v); }
	public YFS_Region getParent_Region() { return (YFS_Region) getRelated("Parent_Region"); }
}
