// Stand-in for the platform's generated entity base of table YFS_CUSTOMER; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_CustomerBase extends YFCEntity {
	public YFS_CustomerDBHome getDBHomeInstance() { return YFS_CustomerDBHome.getInstance(); }
	public String getCustomer_ID() { return (String) getColumnValue("CUSTOMER_ID"); }
	public String getCustomer_Type() { return (String) getColumnValue("CUSTOMER_TYPE"); }
	public YFS_Customer getParentCustomer() { return (YFS_Customer) getRelated("ParentCustomer"); }
	public YFS_Person_Info getDefaultSoldToAddress() { return (YFS_Person_Info) getRelated("DefaultSoldToAddress"); }
	public YFS_Person_Info getDefaultBillToAddress() { return (YFS_Person_Info) getRelated("DefaultBillToAddress"); }
}
