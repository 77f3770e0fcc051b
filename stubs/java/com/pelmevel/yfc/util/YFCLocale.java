// Stand-in for the platform's locale (com.pelmevel.yfc.util); carried by documents, never read by YPM.
package com.pelmevel.yfc.util;

import java.util.Locale;

public class YFCLocale {
	private static final YFCLocale DEFAULT = new YFCLocale(Locale.getDefault());
	private final Locale locale;

	private YFCLocale(Locale locale) {
		this.locale = locale;
	}

	public static YFCLocale getDefault() {
		return DEFAULT;
	}

	@Override
	public String toString() {
		return locale.toString();
	}
}
