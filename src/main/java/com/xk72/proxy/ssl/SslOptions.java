package com.xk72.proxy.ssl;

import java.util.Collection;

/**
 * Whether CONNECT tunnels are intercepted, and the hosts that never are.
 */
public interface SslOptions
{
	boolean getInterceptEnabled();

	/**
	 * May be null, which excludes no host. Entries are read as String patterns.
	 */
	Collection getExcludedHosts();
}
