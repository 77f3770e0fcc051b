// Stand-in for the platform's element iterator (com.pelmevel.yfc.core); written from how YPM calls it.
package com.pelmevel.yfc.core;

import java.util.Iterator;

public interface YFCIterable<T> extends Iterator<T>, Iterable<T> {
	@Override
	default Iterator<T> iterator() {
		return this;
	}
}
