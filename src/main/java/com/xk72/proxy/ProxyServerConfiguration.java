/*
 * Holds the settings of one upstream proxy as plain mutable fields: where it is, whether it is in
 * use, and whether and how to log in to it. getMutable gives a field-by-field copy, so settings
 * can be edited on the copy while others keep reading the original.
 */
package com.xk72.proxy;

/**
 * An upstream proxy server: where it is, whether it is used and how to log in to it.
 */
public class ProxyServerConfiguration
{
	private String host;
	private int port;
	private boolean active;
	/**
	 * When true, BaseProxyServer.addProxyAuthorization sends username and password as a Basic
	 * Proxy-Authorization header; domain takes no part in that header.
	 */
	private boolean requiresAuthentication;
	private String domain;
	private String username;
	private String password;

	/**
	 * A copy to edit without touching this one.
	 */
	public final ProxyServerConfiguration getMutable()
	{
		// Sharing the String references is enough, since strings are immutable and every field is
		// a primitive or a String.
		ProxyServerConfiguration copy = new ProxyServerConfiguration();
		copy.host = host;
		copy.port = port;
		copy.active = active;
		copy.requiresAuthentication = requiresAuthentication;
		copy.domain = domain;
		copy.username = username;
		copy.password = password;
		return copy;
	}

	public final String getHost()
	{
		return host;
	}

	public final void setHost(String host)
	{
		this.host = host;
	}

	public final int getPort()
	{
		return port;
	}

	public final void setPort(int port)
	{
		this.port = port;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final boolean isRequiresAuthentication()
	{
		return requiresAuthentication;
	}

	public final void setRequiresAuthentication(boolean requiresAuthentication)
	{
		this.requiresAuthentication = requiresAuthentication;
	}

	public final String getDomain()
	{
		return domain;
	}

	public final void setDomain(String domain)
	{
		this.domain = domain;
	}

	public final String getUsername()
	{
		return username;
	}

	public final void setUsername(String username)
	{
		this.username = username;
	}

	public final String getPassword()
	{
		return password;
	}

	public final void setPassword(String password)
	{
		this.password = password;
	}
}
