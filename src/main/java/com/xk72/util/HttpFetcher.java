/*
 * Fetches a URI with 10-second connect and read timeouts, adding If-Modified-Since for a positive
 * lastModified and If-None-Match for a non-null tag, and wraps the connection and a response code
 * in an HttpResponse. Non-HTTP connections get 304 when their last-modified time equals
 * lastModified and 200 otherwise. The class and fetch are not final, so subclasses may override
 * the fetch.
 */
package com.xk72.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public class HttpFetcher
{
    private static final int connectTimeoutMs = 10 * 1000;
    private static final int readTimeoutMs = 10 * 1000;


    public HttpResponse fetch(URI uri, long lastModified, String tag) throws IOException
    {
        URLConnection conn = uri.toURL().openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        conn.setDoInput(true);
        conn.setDoOutput(false);

        if (lastModified > 0)
            conn.setIfModifiedSince(lastModified);
        if (tag != null)
            conn.setRequestProperty("If-None-Match", tag);

        conn.connect();

        int responseCode;
        // For HTTP, getResponseCode is the server's real status, including 304 for a matched
        // condition.
        if (conn instanceof HttpURLConnection)
        {
            responseCode = ((HttpURLConnection)conn).getResponseCode();
        }
        else if (lastModified > 0 && lastModified == conn.getLastModified())
        {
            responseCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }
        else
            responseCode = HttpURLConnection.HTTP_OK;

        return new HttpResponse(conn, responseCode);
    }
}
