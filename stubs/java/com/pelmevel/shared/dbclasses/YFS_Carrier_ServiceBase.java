// Stand-in for the platform's generated entity base of table YFS_CARRIER_SERVICE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Carrier_ServiceBase extends YFCEntity {
	public YFS_Carrier_ServiceDBHome getDBHomeInstance() { return YFS_Carrier_ServiceDBHome.getInstance(); }
}
