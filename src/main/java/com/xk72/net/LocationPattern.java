/*
 * Every non-empty part must match. Protocol is compared ignoring case, and the port is compared as
 * trimmed text against the decimal port. Host is matched as a case-insensitive wildcard and path
 * as a case-sensitive one. matches(URL) fills in the scheme's default port, and toString rebuilds
 * a URL-like text from whichever parts are set.
 */
package com.xk72.net;

import java.net.URL;

/**
 * Matches locations by protocol, host, port and path. An empty or null part matches anything;
 * in host and path '*' matches any run of characters and '?' one character.
 */
public class LocationPattern {

	private String protocol;
	private String host;
	/**
	 * The port is kept as text and compared trimmed against String.valueOf(port), so "080" never
	 * matches 80.
	 */
	private String port;
	private String path;

	public LocationPattern() {
	}

	public LocationPattern(String protocol, String host, String port, String path) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean matches(String protocol, String host, int port, String path) {
		return (isEmpty(this.protocol) || this.protocol.equalsIgnoreCase(protocol))
			&& (isEmpty(this.host) || wildcardMatch(this.host, host, true))
			&& (isEmpty(this.port) || this.port.trim().equals(String.valueOf(port)))
			&& (isEmpty(this.path) || wildcardMatch(this.path, path, false));
	}

	public boolean matches(URL url) {
		int port = url.getPort();
		return matches(url.getProtocol(), url.getHost(), port == -1 ? url.getDefaultPort() : port, url.getPath());
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (!isEmpty(protocol))
			buf.append(protocol).append("://");
		if (!isEmpty(host))
			buf.append(host);
		if (!isEmpty(port))
			buf.append(':').append(port);
		if (!isEmpty(path))
			buf.append(path.startsWith("/") ? "" : "/").append(path);
		return buf.toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Greedy glob match: on a mismatch it backtracks to the last '*' and lets it take one more
	 * character.
	 */
	private static boolean wildcardMatch(String pattern, String text, boolean ignoreCase) {
		// Null text matches as empty, so only a pattern made entirely of '*' characters accepts
		// it.
		if (text == null)
			text = "";
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.regionMatches(ignoreCase, p, text, t, 1))) {
				p++;
				t++;
			} else if (star != -1) {
				// Example with pattern a*c on abxc: '*' first takes nothing, then b fails against
				// c, so '*' retries taking b, then bx, and then c matches.
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		// Trailing stars may match nothing.
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
