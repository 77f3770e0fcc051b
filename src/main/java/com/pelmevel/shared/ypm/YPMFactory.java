/*
 * Hands out one transaction cache per YFSContext, kept as an attribute on that context.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ypm.core.YPMTransactionCacheImpl;

public class YPMFactory {

	private static final String CACHE_KEY = "YPMTransactionCache";

	private static final YPMFactory _instance = new YPMFactory();

	private YPMFactory() {
	}

	public static YPMFactory getInstance() {
		return _instance;
	}

	public YPMTransactionCache getCache(YFSContext ctx) {
		YPMTransactionCache cache = (YPMTransactionCache) ctx.getAttribute(CACHE_KEY);
		// The first call on a context stores a new YPMTransactionCacheImpl; later calls return
		// that same object. Whatever is stored under the key must be a YPMTransactionCache, or the
		// cast throws.
		if (cache == null) {
			cache = new YPMTransactionCacheImpl();
			ctx.setAttribute(CACHE_KEY, cache);
		}
		return cache;
	}

}
