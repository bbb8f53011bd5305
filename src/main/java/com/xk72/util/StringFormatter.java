package com.xk72.util;

/**
 * Maps one string to its formatted form. IdentityFormatter returns its input as is.
 */
public interface StringFormatter {
	
	/**
	 * @param str String to format
	 * @return String The formatted string
	 */
	String format(String str);
}
