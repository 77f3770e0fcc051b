// Stand-in for the platform's generated entity base of table YFS_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_AttributeBase extends YFCEntity {
	public YFS_AttributeDBHome getDBHomeInstance() { return YFS_AttributeDBHome.getInstance(); }
	public String getData_Type() { return (String) getColumnValue("DATA_TYPE"); }
	public String getAllowed_For_Pricing() { return (String) getColumnValue("ALLOWED_FOR_PRICING"); }
}
