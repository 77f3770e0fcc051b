// Stand-in for the platform's base object with null-safe helpers (com.pelmevel.yfc.core); written from how YPM calls it.
package com.pelmevel.yfc.core;

import com.pelmevel.yfc.util.YFCCommon;

public class YFCObject extends YFCCommon {
	public YFCObject() {
	}
}
