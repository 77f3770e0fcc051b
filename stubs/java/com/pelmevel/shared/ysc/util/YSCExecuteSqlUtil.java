// Stand-in for the platform's raw-SQL connection helper (com.pelmevel.shared.ysc.util); written from how YPM calls it.
package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.sql.Connection;

public class YSCExecuteSqlUtil {
	public static Connection getConnectionForEntity(YFSContext ctx, YFCEntityDBHome home) {
		return ctx.getConnection();
	}
}
