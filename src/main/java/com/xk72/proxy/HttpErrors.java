/*
 * Builds the HTML body from the code, the escaped message and the exception text. It then writes
 * the status line, headers and body to the stream and flushes.
 */
package com.xk72.proxy;

import com.xk72.util.HtmlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes a small HTML error response that closes the connection.
 */
public final class HttpErrors
{
	public static void writeError(int code, String message, Exception exception, OutputStream out) throws IOException
	{
		String reason;
		switch (code)
		{
			case HttpURLConnection.HTTP_BAD_REQUEST: reason = "Bad Request"; break;
			case HttpURLConnection.HTTP_FORBIDDEN: reason = "Forbidden"; break;
			case HttpURLConnection.HTTP_BAD_GATEWAY: reason = "Bad Gateway"; break;
			default: reason = "Error";
		}
		StringBuffer body = new StringBuffer("<html><body><h1>").append(code).append(' ').append(reason).append("</h1>");
		if (message != null)
			body.append("<p>").append(HtmlUtils.escapeHtml(message)).append("</p>");
		if (exception != null)
			body.append("<p>").append(HtmlUtils.escapeHtml(exception.toString())).append("</p>");
		body.append("</body></html>\n");
		// The body is encoded first so that Content-Length counts UTF-8 bytes, not characters.
		byte[] bytes = body.toString().getBytes("UTF-8");
		String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
			+ bytes.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}
}
