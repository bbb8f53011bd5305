package com.xk72.proxy.ssl;

import com.xk72.charles.model.Transaction;
import com.xk72.net.LocationPattern;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.server.BaseProxyServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.SSLSocket;

/**
 * A proxy handler that also answers CONNECT, by tunnelling bytes both ways between the client and
 * the host, recorded as one transaction; or, when the server intercepts the host, by reading and
 * forwarding the requests inside the TLS connection, each recorded.
 */
public class SslProxyHandler extends ProxyHandler
{
	/** The server's interception options, when it has them. */
	protected final SslOptions options;

	public SslProxyHandler(BaseProxyServer server)
	{
		super(server);
		// Null when the server does not implement SslOptions, which turns interception off for
		// every host.
		this.options = server instanceof SslOptions ? (SslOptions) server : null;
	}

	@Override
	protected void handleConnect(ProxyEvent event, String target) throws IOException, ProxyException
	{
		int colon = target.lastIndexOf(':');
		URL url;
		try
		{
			url = new URL("https://" + (colon != -1 ? target : target + ":443") + "/");
		}
		catch (MalformedURLException e)
		{
			throw new ProxyException("Bad CONNECT target: " + target, e);
		}
		// Intercepted tunnels open no upstream connection here, and no CONNECT transaction is
		// recorded for them.
		if (intercepts(url.getHost()))
		{
			intercept(event, url);
			return;
		}
		Transaction tx = startTransaction(event, "CONNECT", url);
		tx.setRequestHeader(event.getRequestHeader());
		ProxySocket socket;
		try
		{
			socket = server.connect(url.getHost(), "https", url.getPort());
		}
		catch (IOException e)
		{
			// The client gets no 200 reply on this path. The transaction is only failed and ended.
			failTransaction(event, tx, e);
			endTransaction(tx);
			return;
		}
		tx.setDnsDuration(socket.getDnsDuration());
		tx.setConnectDuration(socket.getConnectDuration());
		tx.setRemoteAddress(socket.getInetAddress());
		OutputStream out = event.getOutputStream();
		// The 200 is sent only after the upstream connection succeeds, so the client sees the
		// tunnel open only when the host is reachable.
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
		tx.setRequestCompleteTime(new Date());
		// The tunnel has no separate request phase, so request end and response begin are the same
		// instant.
		tx.setResponseBeginTime(tx.getRequestCompleteTime());
		try
		{
			// Both directions run at once. Each pump half-closes the opposite socket when its
			// input ends, and both are joined before the upstream socket is closed.
			Thread upstream = pump(event.getInputStream(), socket.getOutputStream(), socket);
			pump(socket.getInputStream(), out, event.getClient()).join();
			upstream.join();
			tx.setStatus(Transaction.STATUS_COMPLETE);
		}
		catch (InterruptedException e)
		{
			tx.setStatus(Transaction.STATUS_FAILED);
		}
		finally
		{
			socket.close();
		}
		endTransaction(tx);
	}

	/**
	 * Whether the server intercepts tunnels to the host: interception is on and the host is not
	 * among the excluded ones, which may use * and ? wildcards.
	 */
	private boolean intercepts(String host)
	{
		// Without a certificate authority there is no certificate to present for the host, so
		// nothing is intercepted.
		if (options == null || !options.getInterceptEnabled() || server.getCertificateAuthority() == null)
			return false;
		Collection excluded = options.getExcludedHosts();
		if (excluded != null)
		{
			for (Iterator it = excluded.iterator(); it.hasNext(); )
			{
				// The first excluded pattern that matches the host stops interception.
				if (new LocationPattern(null, (String) it.next(), null, null).matches(null, host, 0, null))
					return false;
			}
		}
		return true;
	}

	/**
	 * Answers the CONNECT, takes the client side over TLS with a certificate for the host, and
	 * handles the requests inside as https requests to it.
	 */
	private void intercept(ProxyEvent event, URL url) throws IOException
	{
		OutputStream out = event.getOutputStream();
		// The client starts its TLS handshake only after this reply, so it must be flushed before
		// the TLS socket is layered on.
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
		Socket client = event.getClient();
		SSLSocket tls;
		try
		{
			// TLS is layered over the already connected client socket. The false argument leaves
			// that socket open when the TLS socket closes.
			tls = (SSLSocket) server.getCertificateAuthority().getServerContext(url.getHost()).getSocketFactory()
				.createSocket(client, client.getInetAddress().getHostAddress(), client.getPort(), false);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
		// Server mode: the proxy presents the certificate made for the host, and the client
		// handshakes as it would with the host.
		tls.setUseClientMode(false);
		base = "https://" + url.getHost() + ":" + url.getPort();
		handle(tls, new BufferedInputStream(tls.getInputStream()));
	}

	/**
	 * Copies bytes on a thread of its own until the input ends, then shuts the other side's output.
	 */
	private static Thread pump(final InputStream in, final OutputStream out, final Socket to)
	{
		Thread thread = new Thread("Tunnel")
		{
			public void run()
			{
				byte[] buf = new byte[8192];
				try
				{
					// Each chunk is flushed at once, so small interactive exchanges are not held
					// back.
					for (int n; (n = in.read(buf)) != -1; )
					{
						out.write(buf, 0, n);
						out.flush();
					}
					// A half-close passes end-of-stream on while the other direction may still be
					// sending.
					to.shutdownOutput();
				}
				catch (IOException e)
				{
					// either side closed
				}
			}
		};
		// A daemon thread, so an open tunnel never keeps the JVM running.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
