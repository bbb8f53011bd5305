package com.xk72.util;

import java.util.Map;

/**
 * Synchronized LRU store holding at most limit entries.
 */
public final class HttpCache {

	private final Map map;

	public HttpCache(int limit) {
		map = new HttpCache$1(this, 16, 0.75f, true, limit);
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
}
