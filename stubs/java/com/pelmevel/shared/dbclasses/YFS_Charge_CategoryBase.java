// Stand-in for the platform's generated entity base of table YFS_CHARGE_CATEGORY; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Charge_CategoryBase extends YFCEntity {
	public YFS_Charge_CategoryDBHome getDBHomeInstance() { return YFS_Charge_CategoryDBHome.getInstance(); }
	public String getCharge_Category() { return (String) getColumnValue("CHARGE_CATEGORY"); }
	public String getIs_Billable() { return (String) getColumnValue("IS_BILLABLE"); }
	public String getIs_Discount() { return (String) getColumnValue("IS_DISCOUNT"); }
}
