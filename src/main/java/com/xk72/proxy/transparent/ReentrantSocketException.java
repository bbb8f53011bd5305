package com.xk72.proxy.transparent;

import java.net.SocketException;

/**
 * A connection that came from one of the proxy's own outgoing sockets.
 */
public final class ReentrantSocketException extends SocketException
{
	/**
	 * Carries only a fixed message, with no cause.
	 */
	public ReentrantSocketException()
	{
		super("Connection from the proxy to itself refused");
	}
}
