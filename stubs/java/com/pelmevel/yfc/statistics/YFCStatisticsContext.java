// Stand-in for the platform's statistics context (com.pelmevel.yfc.statistics); statistics are not collected (no-op).
package com.pelmevel.yfc.statistics;

public class YFCStatisticsContext {
	public void addToStatistic(String name, long value) {
	}

	public void setType(String type) {
	}

	public void notifyCollector() {
	}
}
