// Stand-in for the platform's generated entity base of table YFS_PERSON_INFO; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Person_InfoBase extends YFCEntity {
	public YFS_Person_InfoDBHome getDBHomeInstance() { return YFS_Person_InfoDBHome.getInstance(); }
	public static YFS_Person_Info newInstance(YFCDBContext ctx) { return YFS_Person_InfoDBHome.getInstance().newEntity(ctx); }
}
