// Stand-in for the platform's generated DB home of table YFS_CARRIER_SERVICE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Service;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Carrier_ServiceDBHome extends YFSEntityDBHome<YFS_Carrier_Service> {
	private static final YFS_Carrier_ServiceDBHome instance = new YFS_Carrier_ServiceDBHome();
	public static YFS_Carrier_ServiceDBHome getInstance() { return instance; }
	protected YFS_Carrier_ServiceDBHome() {
		super("YFS_Carrier_Service", "YFS_CARRIER_SERVICE", "CarrierService", "CarrierServiceList");
		addPrimaryKey("CARRIER_SERVICE_KEY", "CarrierServiceKey");
		addColumn("CARRIER_SERVICE_CODE", "CarrierServiceCode", String.class);
		setUniqueKey("CARRIER_SERVICE_CODE");
	}
}
