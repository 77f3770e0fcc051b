// Stand-in for the platform's registry of "*List" APIs that are not entity lists (com.pelmevel.ycp.core); written from how YPM calls it.
package com.pelmevel.ycp.core;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PLTNonEntityListAPIRegistry {
	private static final Set<String> apis = ConcurrentHashMap.newKeySet();

	public static void registerNonEntityListAPI(String apiName) {
		apis.add(apiName);
	}
}
