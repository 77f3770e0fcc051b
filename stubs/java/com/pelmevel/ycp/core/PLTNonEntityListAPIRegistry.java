// Stand-in for the platform's registry of "*List" APIs that are not entity lists (com.pelmevel.ycp.core); the runner
// calls APIs by name, so nothing here reads the registrations (no-op).
package com.pelmevel.ycp.core;

public class PLTNonEntityListAPIRegistry {
	public static void registerNonEntityListAPI(String apiName) {
	}
}
