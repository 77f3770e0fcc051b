// Stand-in for the platform's per-transaction object cache (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

public class YFCTransactionCacheImpl {
	private final Map<String, Map<Object, Object>> buckets = new HashMap<>();

	public void addObjectToCache(String bucket, Object key, Object value) {
		if (!buckets.containsKey(bucket)) buckets.put(bucket, new HashMap<>());
		buckets.get(bucket).put(key, value);
	}

	public Map getEntityMap(String bucket) {
		return buckets.get(bucket);
	}
}
