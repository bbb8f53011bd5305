/*
 * Loads a resource by URI with HttpFetcher, parses the body with StreamParser and keeps the value
 * in a 32-entry HttpCache. load skips the network while an entry is newer than the timeout, and
 * otherwise revalidates it.
 */
package com.xk72.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Parsed resources by URI, revalidated with Last-Modified / ETag once older than the caller's
 * timeout.
 */
public final class ResourceCache {

	private static final class Entry {
		Object value;
		long lastModified;
		String etag;
		long checked;
	}

	private final HttpFetcher fetcher;
	private final StreamParser parser;
	private final HttpCache cache = new HttpCache(32);

	public ResourceCache(HttpFetcher fetcher, StreamParser parser) {
		this.fetcher = fetcher;
		this.parser = parser;
	}

	/**
	 * Failures to fetch or parse are rethrown as IllegalStateException.
	 */
	public final Object load(URI uri, boolean useCache, long timeout) {
		Entry entry = (Entry) cache.get(uri);
		long now = System.currentTimeMillis();
		// With timeout 60000 and a check 10 s ago, the cached value is returned with no request.
		if (useCache && entry != null && now - entry.checked < timeout)
			return entry.value;
		try {
			// A first load sends no validators; later loads send the stored Last-Modified and ETag
			// so the server can answer 304.
			HttpResponse response = entry == null ? fetcher.fetch(uri, 0, null)
				: fetcher.fetch(uri, entry.lastModified, entry.etag);
			try {
				// 304 keeps the old value and restarts its timeout window.
				if (entry != null && response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					entry.checked = now;
					return entry.value;
				}
				Entry fresh = new Entry();
				InputStream in = response.getInputStream();
				try {
					fresh.value = parser.parse(in);
				} finally {
					in.close();
				}
				fresh.lastModified = response.getLastModified();
				fresh.etag = response.getHeaderField("ETag");
				fresh.checked = now;
				cache.put(uri, fresh);
				return fresh.value;
			} finally {
				// Runs on every path, including the 304 return and parse failures.
				response.disconnect();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Failed to load " + uri, e);
		}
	}

	public final void clear() {
		cache.clear();
	}
}
