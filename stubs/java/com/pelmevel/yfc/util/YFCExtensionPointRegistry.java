// Stand-in for the platform's extension-point registry (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YFCExtensionPointRegistry {
	private static final YFCExtensionPointRegistry instance = new YFCExtensionPointRegistry();
	private final Map<String, List<YCPExtension>> extensions = new HashMap<>();

	public static YFCExtensionPointRegistry getInstance() {
		return instance;
	}

	/** Registers a listener for an extension point once (a repeated registration is ignored). */
	public void register(String extensionPoint, YCPExtension ext) {
		List<YCPExtension> l = extensions.get(extensionPoint);
		if (l == null) {
			l = new ArrayList<>();
			extensions.put(extensionPoint, l);
		}
		if (!l.contains(ext)) l.add(ext);
	}

	public void invokeExtensions(YFSContext ctx, String extensionPoint, Object context) {
		List<YCPExtension> l = extensions.get(extensionPoint);
		if (l != null)
			for (YCPExtension e : l) e.contribute(ctx, extensionPoint, context);
	}
}
