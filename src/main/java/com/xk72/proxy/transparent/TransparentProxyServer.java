/*
 * Runs a proxy in transparent mode that hands each accepted connection to a
 * TransparentHttpHandler. openSocket records each outbound socket in a shared list, and
 * acceptConnection checks every incoming socket against the local ends of those sockets to catch
 * the proxy connecting back to itself. Access to that list is synchronized on the list, since
 * opening and accepting can run on different threads. main starts the server on the port given as
 * its single argument.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.server.BaseProxyServer;
import com.xk72.proxy.HttpErrors;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ProxySocket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransparentProxyServer extends BaseProxyServer
{
    /**
     * Holds ProxySocket values cast to Socket in acceptConnection; guarded by synchronizing on the
     * list itself.
     */
    private final List connections = new ArrayList();
    
    public static void main(String[] args) throws IOException 
    {
        // Exactly one argument is required; otherwise usage is printed and the process exits with
        // status 1.
        if (args.length != 1)
        {
            System.err.println("Usage: java TransparentProxyServer <port>");
            System.exit(1);
        }
        
        // A non-numeric argument throws NumberFormatException before any listening starts.
        int port = Integer.parseInt(args[0]);
        new TransparentProxyServer().listen(port);
        System.out.println("Started transparent proxy on " + port);
    }
        
    public TransparentProxyServer() {
        setTransparent(true);
    }

    @Override
    protected final ProxyHandler createHandler() {
        return new TransparentHttpHandler(this);
    }
    
    /**
     * Protect against reentrant requests
     */
    @Override
    protected final boolean acceptConnection(Socket s)
    {
        synchronized (connections)
        {
            for (Iterator it = connections.iterator(); it.hasNext(); )
            {
                Socket outgoing = (Socket)it.next();
                // A closed socket can no longer loop back; it is dropped so the list does not grow.
                if (outgoing.isClosed())
                {
                    it.remove();
                    continue;
                }
                // A match means the incoming peer is one of this server's own outbound sockets,
                // e.g. an outbound socket bound to local port 51000 seen as an incoming connection
                // from port 51000 on the same address.
                if (s.getPort() == outgoing.getLocalPort() &&
                    s.getInetAddress().equals(outgoing.getLocalAddress()))
                {
                    // try and say forbidden
                    try {
                        // Writing the 403 is best effort; a failed write is ignored since the
                        // connection is refused either way.
                        HttpErrors.writeError(HttpURLConnection.HTTP_FORBIDDEN, null, new ReentrantSocketException(), s.getOutputStream());
                    } catch (IOException e) {
                        // ignore
                    }
                    return false;
                }
            }
        }

        // Only connections matching no recorded socket reach the base class check.
        return super.acceptConnection(s);
    }

    @Override
    protected final ProxySocket openSocket(String host, InetAddress localAddress, String type, int port) throws IOException
    {
        ProxySocket result = super.openSocket(host, localAddress, type, port);
        synchronized (connections)
        {
            // Every outbound socket is recorded so acceptConnection can spot loops; acceptConnection
            // drops it once it is closed.
            connections.add(result);
        }
        return result;
    }
}
