// Stand-in for the platform's generated entity class of table YFS_CHARGE_NAME; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Charge_NameBase;

public class YFS_Charge_Name extends YFS_Charge_NameBase {
}
