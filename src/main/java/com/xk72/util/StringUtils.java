/*
 * Literal, non-regex substring replacement, optionally case-insensitive, done in one left-to-right
 * scan.
 */
package com.xk72.util;

public final class StringUtils {

	/**
	 * Replaces every literal occurrence of find; an empty find leaves the text unchanged.
	 */
	public static String replace(String text, String find, String replacement) {
		return replace(text, find, replacement, false);
	}

	public static String replaceIgnoreCase(String text, String find, String replacement) {
		return replace(text, find, replacement, true);
	}

	private static String replace(String text, String find, String replacement, boolean ignoreCase) {
		int n = find.length();
		if (n == 0)
			return text;
		StringBuffer buf = new StringBuffer(text.length());
		int copyStart = 0;
		// Matches do not overlap: after a hit the scan jumps past it, so replacing "aa" in "aaa"
		// with "b" gives "ba".
		for (int i = 0; i <= text.length() - n; ) {
			if (text.regionMatches(ignoreCase, i, find, 0, n)) {
				buf.append(text, copyStart, i).append(replacement);
				i += n;
				copyStart = i;
			} else {
				i++;
			}
		}
		return buf.append(text.substring(copyStart)).toString();
	}
}
