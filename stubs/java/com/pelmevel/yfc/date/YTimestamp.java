// Stand-in for the platform's timestamp type (com.pelmevel.yfc.date); written from how YPM calls it.
package com.pelmevel.yfc.date;

public class YTimestamp extends YDate {
	public YTimestamp(long millis) {
		super(millis);
	}

	public static YTimestamp newTimestamp(long millis) {
		return new YTimestamp(millis);
	}

	public static YTimestamp newTimestamp(YTimestamp other) {
		return new YTimestamp(other.getTime());
	}
}
