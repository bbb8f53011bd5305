package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;

/**
 * Header fields with the HTTP first line, the request line or the status line, in front.
 */
public class HttpFields extends Fields {
	private String firstLine;

	public final String getFirstLine() {
		return firstLine;
	}

	public final void setFirstLine(String firstLine) {
		this.firstLine = firstLine;
	}

	/**
	 * Splits a status line such as "HTTP/1.1 404 Not Found" into its version, code and text.
	 */
	public final ResponseLine parseResponseFirstLine() throws ProxyException {
		// Throws ProxyException when there is no first line.
		if (firstLine == null) {
			throw new ProxyException("No response line");
		}
		// The limit of 3 keeps spaces inside the reason text: "HTTP/1.1 404 Not Found" gives "Not
		// Found". A missing or non-numeric code becomes a ProxyException.
		String[] parts = firstLine.trim().split(" ", 3);
		try {
			// statusText is "" when the line has no reason text.
			return new ResponseLine(parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
		} catch (RuntimeException e) {
			throw new ProxyException("Invalid response line: " + firstLine, e);
		}
	}

	@Override
	public String toString() {
		// The first line ends with CRLF. The blank line that ends the header is left for callers
		// to write.
		return firstLine != null ? firstLine + "\r\n" + super.toString() : super.toString();
	}

	public static final class ResponseLine {
		private final String protocolVersion;
		private final int status;
		private final String statusText;

		ResponseLine(String protocolVersion, int status, String statusText) {
			this.protocolVersion = protocolVersion;
			this.status = status;
			this.statusText = statusText;
		}

		public final String getProtocolVersion() {
			return protocolVersion;
		}

		public final int getStatus() {
			return status;
		}

		public final String getStatusText() {
			return statusText;
		}
	}
}
