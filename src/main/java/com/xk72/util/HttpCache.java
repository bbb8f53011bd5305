/*
 * Wraps an access-ordered LinkedHashMap in synchronized get, put and clear, so each get marks its
 * entry as most recently used.
 */
package com.xk72.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronized LRU store holding at most limit entries.
 */
public final class HttpCache {

	private final Map map;

	public HttpCache(int limit) {
		map = new LruMap(16, 0.75f, true, limit);
	}

	public final synchronized Object get(Object key) {
		return map.get(key);
	}

	public final synchronized void put(Object key, Object value) {
		map.put(key, value);
	}

	public final synchronized void clear() {
		map.clear();
	}

	private static final class LruMap extends LinkedHashMap {
		final int cacheLimit;

		LruMap(int initialCapacity, float loadFactor, boolean accessOrder, int cacheLimit) {
			super(initialCapacity, loadFactor, accessOrder);
			this.cacheLimit = cacheLimit;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry entry) {
			// Checked after every insertion: with limit 2, a third distinct put evicts the least
			// recently used entry.
			if (size() > cacheLimit)
				return true;
			return false;
		}
	}
}
