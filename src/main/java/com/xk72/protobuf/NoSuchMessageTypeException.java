/*
 * Checked exception whose message names the message type that was asked for.
 */
package com.xk72.protobuf;

public final class NoSuchMessageTypeException extends Exception {

	public NoSuchMessageTypeException(String messageType) {
		super("No such message type: " + messageType);
	}
}
