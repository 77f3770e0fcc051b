// Stand-in for the platform's named record lock (com.pelmevel.ycp.customdb); written from how YPM calls it.
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.ycp.YFSContext;

public class YFS_Object_LockImpl {
	public static void lockRecord(YFSContext ctx, String lockType, String tableCode, String key, boolean wait) {
		// one connection, one transaction at a time: there is nothing to serialise against
	}
}
