/*
 * Fetches a URI with 10-second connect and read timeouts, sending If-Modified-Since when
 * lastModified is positive and If-None-Match when tag is non-null, and returns the open connection
 * with a response code in an HttpResponse. For non-HTTP connections the code is derived: 304 when
 * the resource's last-modified time equals the given value, otherwise 200.
 */
package com.xk72.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public final class FinalHttpFetcher
{
    private static final int connectTimeoutMs = 10 * 1000;
    private static final int readTimeoutMs = 10 * 1000;


    public final HttpResponse fetch(URI uri, long lastModified, String tag) throws IOException
    {
        URLConnection conn = uri.toURL().openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        conn.setDoInput(true);
        conn.setDoOutput(false);

        // Zero or a negative value means no cached timestamp, so no conditional header is sent.
        if (lastModified > 0)
            conn.setIfModifiedSince(lastModified);
        if (tag != null)
            conn.setRequestProperty("If-None-Match", tag);

        conn.connect();

        int responseCode;
        // Example for a non-HTTP URL: lastModified 1000 and conn.getLastModified() 1000 give 304;
        // any other value, or lastModified 0, gives 200.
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
