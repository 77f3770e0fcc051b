// Stand-in for the platform's log switchboard (com.pelmevel.yfc.log); written from how YPM calls it.
package com.pelmevel.yfc.log;

public class YFCLogManager {
	public static boolean verboseEnabled = Boolean.getBoolean("ypm.verbose");
}
