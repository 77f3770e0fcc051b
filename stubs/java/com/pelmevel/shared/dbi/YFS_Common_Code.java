// Stand-in for the platform's generated entity class of table YFS_COMMON_CODE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeBase;

public class YFS_Common_Code extends YFS_Common_CodeBase {
}
