// Stand-in for the platform's logger (com.pelmevel.yfc.log); quiet unless -Dypm.verbose=true, errors to stderr.
package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.Map;

public class YFCLogCategory {
	private final String name;
	private final ThreadLocal<Map<String, Long>> timers = new ThreadLocal<>();

	private YFCLogCategory(String name) {
		this.name = name;
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(c.getName());
	}

	public boolean isVerboseEnabled() {
		return YFCLogManager.verboseEnabled;
	}

	private void log(String level, String msg) {
		System.err.println(level + " [" + name + "] " + msg);
	}

	public void verbose(String msg) {
		if (isVerboseEnabled()) log("VERBOSE", msg);
	}

	public void debug(String msg) {
		if (isVerboseEnabled()) log("DEBUG", msg);
	}

	public void error(String msg) {
		log("ERROR", msg);
	}

	public void beginTimer(String timer) {
		if (!YFCLogUtil.isTimerEnabled()) return;
		if (timers.get() == null) timers.set(new HashMap<>());
		timers.get().put(timer, System.nanoTime());
	}

	public void endTimer(String timer) {
		Long start = timers.get() == null ? null : timers.get().remove(timer);
		if (start != null) log("TIMER", timer + " took " + (System.nanoTime() - start) / 1000000 + " ms");
	}
}
