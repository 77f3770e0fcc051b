// Stand-in for the platform's logging helpers (com.pelmevel.yfc.log); written from how YPM calls it.
package com.pelmevel.yfc.log;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

public class YFCLogUtil {
	public static boolean isTimerEnabled() {
		return YFCLogManager.verboseEnabled;
	}

	public static boolean isVerboseEnabled() {
		return YFCLogManager.verboseEnabled;
	}

	public static String toString(YFSEnvironment env) {
		return String.valueOf(env);
	}

	public static String toString(org.w3c.dom.Document doc) {
		return doc == null ? "null" : YFCDocument.getDocumentFor(doc).getString();
	}
}
