// Stand-in for the platform's generated entity base of table YFS_ITEM; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_ItemBase extends YFCEntity {
	public YFS_ItemDBHome getDBHomeInstance() { return YFS_ItemDBHome.getInstance(); }
	public String getItem_Id() { return (String) getColumnValue("ITEM_ID"); }
	public String getUom() { return (String) getColumnValue("UOM"); }
	public String getShort_Description() { return (String) getColumnValue("SHORT_DESCRIPTION"); }
	public String getDescription() { return (String) getColumnValue("DESCRIPTION"); }
}
