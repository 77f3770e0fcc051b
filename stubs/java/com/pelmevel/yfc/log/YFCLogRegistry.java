// Stand-in for the platform's per-thread log group registry (com.pelmevel.yfc.log); log groups are not kept (no-op).
package com.pelmevel.yfc.log;

public class YFCLogRegistry {
	public static void add(String group, String name) {
	}

	public static void remove(String group, String name) {
	}

	public static String getCurrentGroup() {
		return null;
	}
}
