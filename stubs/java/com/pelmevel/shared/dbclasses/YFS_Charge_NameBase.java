// Stand-in for the platform's generated entity base of table YFS_CHARGE_NAME; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Charge_NameBase extends YFCEntity {
	public YFS_Charge_NameDBHome getDBHomeInstance() { return YFS_Charge_NameDBHome.getInstance(); }
	public String getCharge_Name_Key() { return (String) getColumnValue("CHARGE_NAME_KEY"); }
	public String getCharge_Category() { return (String) getColumnValue("CHARGE_CATEGORY"); }
	public String getCharge_Name() { return (String) getColumnValue("CHARGE_NAME"); }
}
