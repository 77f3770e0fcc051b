// Stand-in for the platform's locale (com.pelmevel.yfc.util); carried by documents, never read by YPM.
package com.pelmevel.yfc.util;

public class YFCLocale {
	private static final YFCLocale DEFAULT = new YFCLocale();

	public static YFCLocale getDefault() {
		return DEFAULT;
	}
}
