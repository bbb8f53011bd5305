/*
 * Checked exception with a message and an optional cause.
 */
package com.xk72.proxy;

public class ProxyException extends Exception {

	public ProxyException(String message) {
		super(message);
	}

	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
