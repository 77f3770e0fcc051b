// Stand-in for the platform's statistics factory (com.pelmevel.yfc.statistics); statistics are not collected (no-op).
package com.pelmevel.yfc.statistics;

public class YFCStatisticsContextFactory {
	private static final YFCStatisticsContext NONE = new YFCStatisticsContext();

	public static YFCStatisticsContext getContext(String name) {
		return NONE;
	}
}
