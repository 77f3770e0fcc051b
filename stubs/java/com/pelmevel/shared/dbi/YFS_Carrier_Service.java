// Stand-in for the platform's generated entity class of table YFS_CARRIER_SERVICE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Carrier_ServiceBase;

public class YFS_Carrier_Service extends YFS_Carrier_ServiceBase {
}
