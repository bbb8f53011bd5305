/*
 * Turns the path-only URI of a transparently proxied request into an absolute http URL before the
 * SSL handler processes it.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.SslProxyHandler;

public final class TransparentHttpHandler extends SslProxyHandler
{
	
	public TransparentHttpHandler(TransparentProxyServer server)
    {
        super(server);
    }
    
	@Override
	protected final void handleRequest(ProxyEvent event, String uri) throws ProxyException
	{
		Fields headers = event.getRequestHeader();
		String hostname = headers.getField("Host");
        String completeUri = "http://" + hostname + uri;
		super.handleRequest(event, completeUri);
	}
}
