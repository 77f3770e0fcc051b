// Stand-in for the platform's tolerant double arithmetic (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class YFCDoubleUtils {
	private static final double EPS = 1e-7;

	public static boolean equals(double a, double b) {
		return Math.abs(a - b) <= EPS;
	}

	public static boolean greaterThan(double a, double b) {
		return a - b > EPS;
	}

	public static boolean greaterThanEqualTo(double a, double b) {
		return a - b >= -EPS;
	}

	public static boolean lessThan(double a, double b) {
		return b - a > EPS;
	}

	public static boolean lessThanEqualTo(double a, double b) {
		return b - a >= -EPS;
	}

	public static double max(double a, double b) {
		return Math.max(a, b);
	}

	public static double min(double a, double b) {
		return Math.min(a, b);
	}

	/** Half-up rounding to precision decimals; a negative precision means no rounding. */
	public static double roundOff(double v, int precision) {
		if (precision < 0) return v;
		return new BigDecimal(Double.toString(v)).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}
}
