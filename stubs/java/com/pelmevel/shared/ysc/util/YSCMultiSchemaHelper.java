// Stand-in for the platform's multi-schema key helper (com.pelmevel.shared.ysc.util); written from how YPM calls it.
package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;

public class YSCMultiSchemaHelper {
	public static String getPrimaryKeyPrefix(YFSContext ctx) {
		return "";
	}
}
