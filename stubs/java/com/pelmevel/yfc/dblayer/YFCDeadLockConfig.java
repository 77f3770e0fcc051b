// Stand-in for the platform's deadlock-retry settings (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

public class YFCDeadLockConfig {
	public static boolean isRetryCustomCodeEnabled() {
		return true;
	}
}
