package com.xk72.proxy;

import java.net.Proxy;
import java.net.Socket;

/**
 * An outgoing connection of the proxy, with how long finding and reaching the host took.
 */
public class ProxySocket extends Socket
{
	/**
	 * Both durations are null until setDurations, which BaseProxyServer.openSocket calls after
	 * connecting.
	 */
	private Long dnsDuration;
	private Long connectDuration;
	private ProxyServerConfiguration httpProxy;

	public ProxySocket()
	{
	}

	/**
	 * With a SOCKS Proxy, connect goes through that proxy.
	 */
	public ProxySocket(Proxy proxy)
	{
		super(proxy);
	}

	public final Long getDnsDuration()
	{
		return dnsDuration;
	}

	public final Long getConnectDuration()
	{
		return connectDuration;
	}

	/**
	 * Both values are in milliseconds.
	 */
	public final void setDurations(long dnsDuration, long connectDuration)
	{
		this.dnsDuration = Long.valueOf(dnsDuration);
		this.connectDuration = Long.valueOf(connectDuration);
	}

	/**
	 * The upstream HTTP proxy this socket is connected to, which wants requests with absolute URIs;
	 * null when it reaches the host itself or a tunnel to it.
	 */
	public final ProxyServerConfiguration getHttpProxy()
	{
		return httpProxy;
	}

	public final void setHttpProxy(ProxyServerConfiguration httpProxy)
	{
		this.httpProxy = httpProxy;
	}
}
