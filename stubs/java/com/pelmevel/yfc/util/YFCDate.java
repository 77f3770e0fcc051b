// Stand-in for the platform's parsed date (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;

public class YFCDate extends YDate {
	public YFCDate(String s) {
		super(parseMillis(s));
	}
}
