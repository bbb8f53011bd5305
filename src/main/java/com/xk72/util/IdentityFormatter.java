package com.xk72.util;

/**
 * Returns the argument itself unchanged, including null.
 */
final class IdentityFormatter implements StringFormatter {
	private IdentityFormatter() {}
	
	public final String format(String str) {
		return str;
	}

	// package-level access to the private constructor
	IdentityFormatter(byte b) {
		this();
	}
}
