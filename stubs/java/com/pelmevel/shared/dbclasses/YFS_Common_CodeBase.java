// Stand-in for the platform's generated entity base of table YFS_COMMON_CODE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Common_CodeBase extends YFCEntity {
	public YFS_Common_CodeDBHome getDBHomeInstance() { return YFS_Common_CodeDBHome.getInstance(); }
}
