// Stand-in for the platform's generated entity class of table YFS_CUSTOMER; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CustomerBase;

public class YFS_Customer extends YFS_CustomerBase {
	public boolean isBusiness() { return equals(getCustomer_Type(), "01"); }
}
