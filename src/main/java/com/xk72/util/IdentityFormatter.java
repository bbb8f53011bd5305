/*
 * Implements StringFormatter by returning its input unchanged, null included.
 */
package com.xk72.util;

final class IdentityFormatter implements StringFormatter {
	IdentityFormatter() {}
	
	public final String format(String str) {
		return str;
	}
}
