// Stand-in for the platform's per-thread log group registry (com.pelmevel.yfc.log); written from how YPM calls it.
package com.pelmevel.yfc.log;

import java.util.ArrayDeque;
import java.util.Deque;

public class YFCLogRegistry {
	private static final ThreadLocal<Deque<String[]>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	public static void add(String group, String name) {
		STACK.get().push(new String[] { group, name });
	}

	public static void remove(String group, String name) {
		STACK.get().removeFirstOccurrence(STACK.get().stream()
				.filter(e -> e[0].equals(group) && e[1].equals(name)).findFirst().orElse(null));
	}

	public static String getCurrentGroup() {
		String[] top = STACK.get().peek();
		return top == null ? null : top[0];
	}
}
