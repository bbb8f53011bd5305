package com.xk72.proxy.ssl;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.server.BaseProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

/**
 * A proxy handler that also answers CONNECT, by tunnelling bytes both ways between the client and
 * the host. The tunnel is recorded as one transaction.
 */
public class SslProxyHandler extends ProxyHandler
{
	/** The server's interception options, when it has them. */
	protected final SslOptions options;

	public SslProxyHandler(BaseProxyServer server)
	{
		super(server);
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
		Transaction tx = startTransaction(event, "CONNECT", url);
		tx.setRequestHeader(event.getRequestHeader());
		ProxySocket socket;
		try
		{
			socket = server.connect(url.getHost(), "https", url.getPort());
		}
		catch (IOException e)
		{
			failTransaction(event, tx, e);
			endTransaction(tx);
			return;
		}
		tx.setDnsDuration(socket.getDnsDuration());
		tx.setConnectDuration(socket.getConnectDuration());
		tx.setRemoteAddress(socket.getInetAddress());
		OutputStream out = event.getOutputStream();
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
		tx.setRequestCompleteTime(new Date());
		tx.setResponseBeginTime(tx.getRequestCompleteTime());
		try
		{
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
					for (int n; (n = in.read(buf)) != -1; )
					{
						out.write(buf, 0, n);
						out.flush();
					}
					to.shutdownOutput();
				}
				catch (IOException e)
				{
					// either side closed
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
