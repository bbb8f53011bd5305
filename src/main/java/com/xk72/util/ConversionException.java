/*
 * Checked exception with a message and cause, or a cause alone.
 */
package com.xk72.util;

public final class ConversionException extends Exception {

	public ConversionException(String message, Exception cause) {
		super(message, cause);
	}

	public ConversionException(Throwable cause) {
		super(cause);
	}
}
