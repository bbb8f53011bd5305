package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One request read from a client connection, with the streams to read its body from and to write
 * the answer to.
 */
public final class ProxyEvent
{
	private final Socket client;
	private final HttpFields requestHeader;
	private final InputStream in;
	private final OutputStream out;
	private boolean keepAlive;

	/**
	 * Keep-alive is decided once, from the request. Handlers may turn it off later with
	 * setKeepAlive, as a failed transaction does.
	 */
	ProxyEvent(Socket client, HttpFields requestHeader, InputStream in, OutputStream out)
	{
		this.client = client;
		this.requestHeader = requestHeader;
		this.in = in;
		this.out = out;
		// HTTP/1.1 keeps the connection unless told to close; HTTP/1.0 only when asked to keep it
		String connection = requestHeader.getField("Proxy-Connection");
		if (connection == null)
			connection = requestHeader.getField("Connection");
		if (requestHeader.getFirstLine().endsWith("HTTP/1.1"))
			keepAlive = !"close".equalsIgnoreCase(connection);
		else
			keepAlive = "keep-alive".equalsIgnoreCase(connection);
	}

	public final Socket getClient()
	{
		return client;
	}

	public final HttpFields getRequestHeader()
	{
		return requestHeader;
	}

	public final InputStream getInputStream()
	{
		return in;
	}

	public final OutputStream getOutputStream()
	{
		return out;
	}

	public final boolean isKeepAlive()
	{
		return keepAlive;
	}

	public final void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}
}
