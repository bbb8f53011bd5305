package com.xk72.proxy.server;

import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Transaction;
import com.xk72.net.LocationPattern;
import com.xk72.proxy.HttpErrors;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxyServerConfiguration;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.TransactionListener;
import com.xk72.proxy.codec.Base64Encoder;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.CertificateAuthority;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;

/**
 * Accepts client connections and gives each admitted one a handler on a thread of its own. It also
 * keeps the settings its handlers read: access control, external proxies and throttling.
 */
public abstract class BaseProxyServer
{
	/**
	 * 30 seconds, applied only to connecting, not to reads.
	 */
	private static final int CONNECT_TIMEOUT = 30 * 1000;

	private ServerSocket serverSocket;
	private boolean transparent;
	/**
	 * Settings that handler threads read without a lock. Setters replace them whole.
	 * externalProxies is guarded by its own monitor instead.
	 */
	private volatile boolean throttling;
	private volatile List accessControl;
	private final Map externalProxies = new HashMap();
	private volatile List bypassPatterns = new ArrayList();
	private volatile boolean bypassLocalhost;
	private TransactionListener transactionListener;
	private CertificateAuthority certificateAuthority;

	protected abstract ProxyHandler createHandler();

	/**
	 * Starts accepting on the port on a thread of its own and returns.
	 */
	public void listen(int port) throws IOException
	{
		serverSocket = new ServerSocket(port);
		// The thread keeps the socket it started with, even if serverSocket is replaced later.
		final ServerSocket listening = serverSocket;
		Thread thread = new Thread("Proxy listener on " + port)
		{
			public void run()
			{
				// close() makes accept throw and ends this loop.
				while (!listening.isClosed())
				{
					try
					{
						startHandler(listening.accept());
					}
					catch (IOException e)
					{
						// closed, or a failed accept: go on while the socket is open
					}
				}
			}
		};
		thread.start();
	}

	public void close() throws IOException
	{
		if (serverSocket != null)
			serverSocket.close();
	}

	/**
	 * The connection is admitted once its first byte has come, so that a proxy reaching itself is
	 * seen only after the outgoing socket that made it is known.
	 */
	private void startHandler(final Socket socket)
	{
		Thread thread = new Thread("Proxy connection from " + socket.getRemoteSocketAddress())
		{
			public void run()
			{
				try
				{
					InputStream in = new BufferedInputStream(socket.getInputStream());
					// One byte is peeked and then reset, so the handler still reads it. A
					// connection that closes before sending anything is closed without an access
					// check or 403.
					in.mark(1);
					if (in.read() != -1)
					{
						in.reset();
						if (acceptConnection(socket))
							createHandler().handle(socket, in);
					}
				}
				catch (IOException e)
				{
					// the client went away
				}
				finally
				{
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}
			}
		};
		// Connection threads do not keep the JVM alive; the listener thread does.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Loopback clients are always served; others only inside the access control ranges, when those
	 * are set. A refused client is told so with 403.
	 */
	protected boolean acceptConnection(Socket s)
	{
		// Read once, so a concurrent setAccessControl does not change the list while it is being
		// checked.
		List ranges = accessControl;
		InetAddress address = s.getInetAddress();
		if (ranges == null || address.isLoopbackAddress())
			return true;
		for (Iterator it = ranges.iterator(); it.hasNext(); )
		{
			if (((IPRange) it.next()).matches(address))
				return true;
		}
		try
		{
			// The 403 is written straight to the socket before it is closed.
			HttpErrors.writeError(HttpURLConnection.HTTP_FORBIDDEN, "Access denied for " + address.getHostAddress(), null, s.getOutputStream());
		}
		catch (IOException e)
		{
			// ignore
		}
		return false;
	}

	/**
	 * Connects to the host, or to the external proxy that serves the type ("http", "https"); an
	 * HTTPS external proxy is asked to CONNECT to the host first.
	 */
	protected ProxySocket openSocket(String host, InetAddress localAddress, String type, int port) throws IOException
	{
		ProxyServerConfiguration upstream = getExternalProxy(host, type);
		// SOCKS is used when the proxy chosen for the type is the very object stored for "socks",
		// either by fallback or by being set for both.
		boolean socks = upstream != null && upstream == getExternalProxy(host, "socks");
		ProxySocket socket = socks ? new ProxySocket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(upstream.getHost(), upstream.getPort()))) : new ProxySocket();
		if (localAddress != null)
			socket.bind(new InetSocketAddress(localAddress, 0));
		long start = System.currentTimeMillis();
		// An unresolved address lets the SOCKS proxy look the name up, so the measured DNS time is
		// then about 0. Other addresses are resolved here, and that is what the DNS time measures.
		InetSocketAddress address = socks ? InetSocketAddress.createUnresolved(host, port)
			: upstream != null ? new InetSocketAddress(upstream.getHost(), upstream.getPort()) : new InetSocketAddress(host, port);
		long resolved = System.currentTimeMillis();
		socket.connect(address, CONNECT_TIMEOUT);
		socket.setDurations(resolved - start, System.currentTimeMillis() - resolved);
		if (upstream != null && !socks)
		{
			// HTTPS through an HTTP proxy goes through a CONNECT tunnel. Plain HTTP sends absolute
			// URIs to it, which the handler learns from getHttpProxy.
			if ("https".equals(type))
				connectThrough(socket, upstream, host + ":" + port);
			else
				socket.setHttpProxy(upstream);
		}
		return socket;
	}

	/**
	 * Opens an outgoing connection for a handler.
	 */
	public final ProxySocket connect(String host, String type, int port) throws IOException
	{
		return openSocket(host, null, type, port);
	}

	private static void connectThrough(ProxySocket socket, ProxyServerConfiguration upstream, String target) throws IOException
	{
		HttpFields request = new HttpFields();
		request.setFirstLine("CONNECT " + target + " HTTP/1.1");
		request.addField("Host", target);
		addProxyAuthorization(request, upstream);
		OutputStream out = socket.getOutputStream();
		out.write((request + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
		InputStream in = socket.getInputStream();
		// The header is read byte by byte, so no TLS bytes that follow are consumed.
		HttpFields response = ProxyHandler.readHeader(in);
		// Only a 200 opens the tunnel; any other status, or no response, throws.
		if (response == null || !response.getFirstLine().matches("HTTP/\\S+ 200.*"))
			throw new IOException("External proxy refused CONNECT to " + target + ": " + (response != null ? response.getFirstLine() : "no response"));
	}

	public static void addProxyAuthorization(HttpFields request, ProxyServerConfiguration upstream) throws IOException
	{
		// Credentials are username:password in UTF-8, Base64-encoded.
		if (upstream.isRequiresAuthentication())
			request.addField("Proxy-Authorization", "Basic " + Base64Encoder.encode((upstream.getUsername() + ":" + upstream.getPassword()).getBytes("UTF-8")));
	}

	/**
	 * The active external proxy for the type, else the active SOCKS proxy; null for a bypassed host.
	 */
	private ProxyServerConfiguration getExternalProxy(String host, String type)
	{
		// The localhost bypass covers the name, any 127.* address and ::1 with or without
		// brackets.
		if (bypassLocalhost && (host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1") || host.equals("[::1]")))
			return null;
		for (Iterator it = bypassPatterns.iterator(); it.hasNext(); )
		{
			if (((LocationPattern) it.next()).matches(null, host, 0, null))
				return null;
		}
		synchronized (externalProxies)
		{
			ProxyServerConfiguration config = (ProxyServerConfiguration) externalProxies.get(type);
			// An inactive proxy for the type falls back to the SOCKS proxy.
			if (config == null || !config.isActive())
				config = (ProxyServerConfiguration) externalProxies.get("socks");
			return config != null && config.isActive() ? config : null;
		}
	}

	/**
	 * Sets the external proxy for a protocol: "http", "https" or "socks"; null for none.
	 */
	public final void setExternalProxy(String protocol, ProxyServerConfiguration config)
	{
		synchronized (externalProxies)
		{
			externalProxies.put(protocol, config);
		}
	}

	/**
	 * Hosts, with * and ? wildcards, that are reached directly, and whether localhost always is.
	 */
	public final void setExternalProxyBypass(List hosts, boolean localhost)
	{
		// Every entry must be a String. The new list replaces the old one whole, so readers never
		// see it half-built.
		List patterns = new ArrayList();
		for (Iterator it = hosts.iterator(); it.hasNext(); )
			patterns.add(new LocationPattern(null, (String) it.next(), null, null));
		bypassPatterns = patterns;
		bypassLocalhost = localhost;
	}

	/**
	 * The IPRanges of the clients served besides loopback; null serves everyone.
	 */
	public final void setAccessControl(List ipRanges)
	{
		// The list is held as given, not copied.
		accessControl = ipRanges;
	}

	public final boolean isTransparent()
	{
		return transparent;
	}

	public final void setTransparent(boolean transparent)
	{
		this.transparent = transparent;
	}

	public final boolean isThrottling()
	{
		return throttling;
	}

	public final void setThrottling(boolean throttling)
	{
		this.throttling = throttling;
	}

	/**
	 * The authority that signs the certificates of intercepted hosts.
	 */
	public final CertificateAuthority getCertificateAuthority()
	{
		return certificateAuthority;
	}

	public final void setCertificateAuthority(CertificateAuthority certificateAuthority)
	{
		this.certificateAuthority = certificateAuthority;
	}

	/**
	 * The keys to present when the origin asks for a client certificate; null for none.
	 */
	public KeyManager[] getClientKeyManagers(String host, int port)
	{
		// Subclasses override this to present a client certificate.
		return null;
	}

	public final void setTransactionListener(TransactionListener transactionListener)
	{
		this.transactionListener = transactionListener;
	}

	public final void fireTransactionComplete(Transaction transaction)
	{
		// Read once into a local. The listener runs on the caller's thread.
		TransactionListener listener = transactionListener;
		if (listener != null)
			listener.transactionComplete(transaction);
	}
}
