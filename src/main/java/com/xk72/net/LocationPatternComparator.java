package com.xk72.net;

import java.util.Comparator;

/**
 * Orders by host (ignoring case), then port, then path, then protocol; null parts sort as empty.
 */
public class LocationPatternComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		LocationPattern a = (LocationPattern) o1;
		LocationPattern b = (LocationPattern) o2;
		// Only host ignores case; port, path and protocol compare case-sensitively.
		int c = text(a.getHost()).compareToIgnoreCase(text(b.getHost()));
		if (c == 0)
			c = text(a.getPort()).compareTo(text(b.getPort()));
		if (c == 0)
			c = text(a.getPath()).compareTo(text(b.getPath()));
		if (c == 0)
			c = text(a.getProtocol()).compareTo(text(b.getProtocol()));
		return c;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
