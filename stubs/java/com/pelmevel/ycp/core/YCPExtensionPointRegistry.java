// Stand-in for the platform's extension registration API (com.pelmevel.ycp.core); written from how YPM calls it.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

public class YCPExtensionPointRegistry {
	private static final YCPExtensionPointRegistry instance = new YCPExtensionPointRegistry();

	public static YCPExtensionPointRegistry getInstance() {
		return instance;
	}

	public void registerExtension(String extensionPoint, YCPExtension ext) {
		YFCExtensionPointRegistry.getInstance().register(extensionPoint, ext);
	}
}
