/*
 * Pairs an opened URLConnection with the response code its fetcher chose; every accessor other
 * than getResponseCode reads straight from the connection. The constructor is package-private, so
 * only code in com.xk72.util creates instances.
 */
package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpResponse
{
    final URLConnection connection;
    final int responseCode;

    public void disconnect()
    {
        // Non-HTTP connections have no disconnect, so nothing is done for them.
        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection)connection).disconnect();
    }

    public InputStream getInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    public long getDate()
    {
        return connection.getDate();
    }

    public long getExpiration()
    {
        return connection.getExpiration();
    }

    public long getLastModified()
    {
        return connection.getLastModified();
    }

    public String getHeaderField(String name)
    {
        return connection.getHeaderField(name);
    }

    public long getHeaderFieldInt(String name, int defaultValue)
    {
        // The connection yields an int, widened to long here.
        return connection.getHeaderFieldInt(name, defaultValue);
    }

    public List getHeaderFields(String name)
    {
        // Lookup is by exact map key; a header not in the map gives null.
        final Map fields = connection.getHeaderFields();
        return (List)fields.get(name);
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    HttpResponse(URLConnection connection, int responseCode)
    {
        this.connection = connection;
        this.responseCode = responseCode;
    }
}
