// Stand-in for the platform's date comparisons (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import java.util.Date;

public class YFCDateUtils {
	public static boolean GT(Date d1, Date d2, boolean includeTime) {
		return d1.getTime() > d2.getTime();
	}

	public static boolean LT(Date d1, Date d2, boolean includeTime) {
		return d1.getTime() < d2.getTime();
	}

	public static boolean GTE(Date d1, Date d2, boolean includeTime) {
		return d1.getTime() >= d2.getTime();
	}
}
