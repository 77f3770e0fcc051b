// Stand-in for the platform's key/value buffer (com.pelmevel.yfc.util); written from how YPM and the rules stand-in use it.
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCDataBuf {
	private final Map<String, String> values = new LinkedHashMap<>();

	public void append(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
