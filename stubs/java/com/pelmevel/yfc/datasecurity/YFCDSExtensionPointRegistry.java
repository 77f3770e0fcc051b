// Stand-in for the platform's data-security hook registry (com.pelmevel.yfc.datasecurity); written from how YPM calls it.
package com.pelmevel.yfc.datasecurity;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YFCDSExtensionPointRegistry {
	private static final YFCDSExtensionPointRegistry instance = new YFCDSExtensionPointRegistry();

	public static YFCDSExtensionPointRegistry getInstance() {
		return instance;
	}

	public void invokeExtensions(YFSContext ctx, String extensionPoint, PLTQueryBuilder where, String tableName) {
		// no data-security rules are configured: the where clause is left as it is
	}
}
