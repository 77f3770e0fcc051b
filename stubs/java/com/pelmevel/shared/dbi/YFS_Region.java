// Stand-in for the platform's generated entity class of table YFS_REGION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_RegionBase;

public class YFS_Region extends YFS_RegionBase {
}
