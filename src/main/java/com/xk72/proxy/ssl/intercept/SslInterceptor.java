/*
 * Proxy server whose connections are handled by an SslProxyHandler built on this server, and which
 * holds two settings exposed through SslOptions: an intercept switch and a collection of excluded
 * hosts.
 */
package com.xk72.proxy.ssl.intercept;

import com.xk72.proxy.server.BaseProxyServer;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ssl.SslOptions;
import com.xk72.proxy.ssl.SslProxyHandler;

import java.util.Collection;

public class SslInterceptor extends BaseProxyServer implements SslOptions
{
	private boolean interceptEnabled;
	/**
	 * Stays null until setExcludedHosts is called; the getter returns the stored reference itself.
	 */
	private Collection excludedHosts;

	@Override
	protected ProxyHandler createHandler()
	{
		return new SslProxyHandler(this);
	}

	public final boolean getInterceptEnabled()
	{
		return this.interceptEnabled;
	}

	public final void setInterceptEnabled(boolean interceptEnabled)
	{
		this.interceptEnabled = interceptEnabled;
	}

	public final Collection getExcludedHosts()
	{
		return this.excludedHosts;
	}

	public final void setExcludedHosts(Collection excludedHosts)
	{
		this.excludedHosts = excludedHosts;
	}
}
