// Stand-in for the platform's static helpers (com.pelmevel.yfc.util.YFCCommon); written from how YPM calls it.
package com.pelmevel.yfc.util;

import java.util.Date;
import java.util.Map;

public class YFCCommon {
	public static boolean isVoid(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isVoid(Object o) {
		if (o instanceof String) return isVoid((String) o);
		if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
		return o == null;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String formatTimestampForSQL(Date d) {
		return "TIMESTAMP '" + new java.sql.Timestamp(d.getTime()) + "'";
	}
}
