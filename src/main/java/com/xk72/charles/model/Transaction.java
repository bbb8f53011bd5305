/*
 * Holds one HTTP exchange as a session tree node: the URL split into protocol, host, port, path
 * and query, both header sets and raw bodies, byte counts, timing marks, addresses, a failure and
 * free notes. Most setters just store a value, but the body setters also reset the matching size.
 * Decoded views undo gzip or deflate from the Content-Encoding header unless the body is flagged
 * as already decoded. The byte-array getters throw when decoding fails, while the String and size
 * getters fall back to the raw bytes. getHostKey and getPath give Session the node's place in the
 * tree.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.SafeInflater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * One request and its response, with the times, sizes and addresses recorded on the way.
 */
public class Transaction extends ModelNode implements SessionItem {
  /**
   * Values rise as the exchange moves on; the gaps leave room between stages.
   */
  public static final int STATUS_SENDING_REQUEST = 10;
  public static final int STATUS_WAITING = 20;
  public static final int STATUS_RECEIVING_RESPONSE = 30;
  public static final int STATUS_COMPLETE = 80;
  public static final int STATUS_FAILED = 90;

  /**
   * STATUSES, STATUS_NAMES and STATUS_TEXTS are parallel arrays, so they must keep the same order
   * and length.
   */
  private static final int[] STATUSES = { STATUS_SENDING_REQUEST, STATUS_WAITING, STATUS_RECEIVING_RESPONSE, STATUS_COMPLETE, STATUS_FAILED };
  private static final String[] STATUS_NAMES = { "SENDING_REQUEST", "WAITING", "RECEIVING_RESPONSE", "COMPLETE", "FAILED" };
  private static final String[] STATUS_TEXTS = { "Sending request", "Waiting for response", "Receiving response", "Complete", "Failed" };

  /**
   * Starts at 0, which is in none of the arrays, so getStatusName gives null until a status is
   * set.
   */
  private int status;
  private String method;
  private String protocol;
  private String host;
  /**
   * Stays -1 until setURL; toString treats -1 like a default port.
   */
  private int port = -1;
  /**
   * After setURL this is never empty: a bare host gets "/".
   */
  private String path;
  private String query;
  private String protocolVersion;
  private Fields requestHeader;
  private Fields responseHeader;
  private byte[] requestBody;
  private byte[] responseBody;
  /**
   * When set, decoding is skipped whatever the Content-Encoding header says.
   */
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  /**
   * The body's length as recorded, still encoded, unless setRequestSize sets it to something else.
   */
  private int requestSize;
  private int responseSize;
  private int requestHeaderSize;
  private int responseHeaderSize;
  private Date startTime;
  private Date requestBeginTime;
  private Date requestCompleteTime;
  private Date responseBeginTime;
  private Date endTime;
  /**
   * Boxed so a value can be left null until set.
   */
  private Long dnsDuration;
  private Long connectDuration;
  private Long sslDuration;
  private InetAddress clientAddress;
  private InetAddress remoteAddress;
  private Exception exception;
  private String notes;

  public static String getStatusText(final int status) {
    // getStatusText(20) finds index 1 and gives "Waiting for response"; getStatusText(50) gives
    // null.
    final int i = statusIndex(status);
    return i != -1 ? STATUS_TEXTS[i] : null;
  }

  public static String getStatusName(final int status) {
    final int i = statusIndex(status);
    return i != -1 ? STATUS_NAMES[i] : null;
  }

  /**
   * The status for a name from getStatusName; an unknown name counts as complete.
   */
  public static int parseStatus(final String name) {
    // Matching ignores case, so "failed" gives 90; a null name matches nothing and falls through
    // to COMPLETE.
    for (int i = 0; i < STATUS_NAMES.length; i++)
      if (STATUS_NAMES[i].equalsIgnoreCase(name))
        return STATUSES[i];
    return STATUS_COMPLETE;
  }

  /**
   * Gives the index into the three parallel arrays, or -1.
   */
  private static int statusIndex(final int status) {
    for (int i = 0; i < STATUSES.length; i++)
      if (STATUSES[i] == status)
        return i;
    return -1;
  }

  public final int getStatus() {
    return status;
  }

  public final void setStatus(final int status) {
    this.status = status;
  }

  public final String getMethod() {
    return method;
  }

  public final void setMethod(final String method) {
    this.method = method;
  }

  /**
   * Takes the protocol, host, port, path and query from the URL; a URL without a port gets its
   * protocol's default port.
   */
  public final void setURL(final URL url) {
    protocol = url.getProtocol();
    host = url.getHost();
    port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    path = url.getPath().length() > 0 ? url.getPath() : "/";
    // null when the URL has no query; a bare "?" gives "".
    query = url.getQuery();
  }

  public final URL toURL() throws MalformedURLException {
    // setURL must have run first.
    if (protocol == null || host == null)
      throw new MalformedURLException("No URL");
    return new URL(protocol, host, port, getFile());
  }

  public final String getProtocol() {
    return protocol;
  }

  public final String getHost() {
    return host;
  }

  public final int getPort() {
    return port;
  }

  /**
   * The name of the host node this transaction is filed under, such as "http://example.com:80".
   */
  public final String getHostKey() {
    return protocol + "://" + host + ":" + port;
  }

  public final String getPath() {
    return path;
  }

  public final String getQuery() {
    return query;
  }

  public final void setQuery(final String query) {
    this.query = query;
  }

  /**
   * The path with the query, as it stands in a request line.
   */
  public final String getFile() {
    if (path == null)
      return null;
    // A path "/a/b" with the query "x=1" gives "/a/b?x=1".
    return query != null ? path + "?" + query : path;
  }

  /**
   * The last segment of the path, with the query.
   */
  public final String getFileName() {
    if (path == null)
      return null;
    // "/a/b.html" gives "b.html"; a path ending in "/" gives "".
    final String name = path.substring(path.lastIndexOf('/') + 1);
    return query != null ? name + "?" + query : name;
  }

  public final String getProtocolVersion() {
    return protocolVersion;
  }

  public final void setProtocolVersion(final String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public final String getResponseProtocolVersion() {
    // The response line is parsed from the header on each call, not kept.
    final HttpFields.ResponseLine line = getResponseLine();
    return line != null ? line.getProtocolVersion() : null;
  }

  /**
   * The status code of the response line, or 0 without one.
   */
  public final int getResponseStatus() {
    final HttpFields.ResponseLine line = getResponseLine();
    return line != null ? line.getStatus() : 0;
  }

  private HttpFields.ResponseLine getResponseLine() {
    // Only HttpFields carries a first line; other Fields give null.
    if (responseHeader instanceof HttpFields) {
      try {
        return ((HttpFields) responseHeader).parseResponseFirstLine();
      } catch (ProxyException e) {
        // A first line that won't parse counts as no response line.
        return null;
      }
    }
    return null;
  }

  public final Fields getRequestHeader() {
    return requestHeader;
  }

  public final void setRequestHeader(final Fields requestHeader) {
    this.requestHeader = requestHeader;
  }

  public final Fields getResponseHeader() {
    return responseHeader;
  }

  public final void setResponseHeader(final Fields responseHeader) {
    this.responseHeader = responseHeader;
  }

  public final boolean hasRequestBody() {
    // An empty array counts as no body.
    return requestBody != null && requestBody.length > 0;
  }

  public final boolean hasResponseBody() {
    return responseBody != null && responseBody.length > 0;
  }

  public final byte[] getRequestBody() {
    return requestBody;
  }

  /**
   * Also sets the request size to the body's length.
   */
  public final void setRequestBody(final byte[] requestBody) {
    this.requestBody = requestBody;
    // A null body gives a size of 0.
    this.requestSize = requestBody != null ? requestBody.length : 0;
  }

  public final byte[] getResponseBody() {
    return responseBody;
  }

  /**
   * Also sets the response size to the body's length.
   */
  public final void setResponseBody(final byte[] responseBody) {
    this.responseBody = responseBody;
    this.responseSize = responseBody != null ? responseBody.length : 0;
  }

  /**
   * True when the request body is kept already decoded, whatever its Content-Encoding says.
   */
  public final void setRequestBodyDecoded(final boolean requestBodyDecoded) {
    this.requestBodyDecoded = requestBodyDecoded;
  }

  public final void setResponseBodyDecoded(final boolean responseBodyDecoded) {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public final String getRequestContentEncoding() {
    return requestHeader != null ? requestHeader.getField("Content-Encoding") : null;
  }

  public final String getResponseContentEncoding() {
    return responseHeader != null ? responseHeader.getField("Content-Encoding") : null;
  }

  public final byte[] getDecodedRequestBody() throws IOException {
    // The flag passes a null encoding, so decode hands the bytes back unchanged.
    return decode(requestBody, requestBodyDecoded ? null : getRequestContentEncoding());
  }

  public final byte[] getDecodedResponseBody() throws IOException {
    return decode(responseBody, responseBodyDecoded ? null : getResponseContentEncoding());
  }

  public final InputStream getDecodedRequestBodyStream() throws IOException {
    return new ByteArrayInputStream(getDecodedRequestBody());
  }

  public final String getDecodedRequestBodyAsString() {
    // If decoding fails, the raw bytes are turned into text instead.
    return asString(requestHeader, decodedOrRaw(requestBody, requestBodyDecoded ? null : getRequestContentEncoding()));
  }

  public final String getDecodedResponseBodyAsString() {
    return asString(responseHeader, decodedOrRaw(responseBody, responseBodyDecoded ? null : getResponseContentEncoding()));
  }

  public final int getDecodedRequestSize() {
    // The whole body is decoded on each call just to measure it.
    final byte[] body = decodedOrRaw(requestBody, requestBodyDecoded ? null : getRequestContentEncoding());
    return body != null ? body.length : 0;
  }

  public final int getDecodedResponseSize() {
    final byte[] body = decodedOrRaw(responseBody, responseBodyDecoded ? null : getResponseContentEncoding());
    return body != null ? body.length : 0;
  }

  /**
   * Undoes a gzip or deflate Content-Encoding; other encodings, and none, leave the body as it is.
   */
  private static byte[] decode(final byte[] body, final String encoding) throws IOException {
    // A null body stays null, and a null encoding returns the same array.
    if (body == null || encoding == null)
      return body;
    final InputStream in;
    // trim lets " gzip" match; a list such as "gzip, br" matches none of these and comes back as
    // it is.
    if (encoding.trim().equalsIgnoreCase("gzip") || encoding.trim().equalsIgnoreCase("x-gzip"))
      in = new GZIPInputStream(new ByteArrayInputStream(body));
    else if (encoding.trim().equalsIgnoreCase("deflate"))
      in = new InflaterInputStream(new ByteArrayInputStream(body), new SafeInflater());
    else
      return body;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final byte[] buf = new byte[8192];
    // The stream is read to its end into memory, so the result holds the full decoded body.
    for (int n; (n = in.read(buf)) != -1; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  /**
   * A body that fails to decode is given as it was recorded.
   */
  private static byte[] decodedOrRaw(final byte[] body, final String encoding) {
    try {
      return decode(body, encoding);
    } catch (IOException e) {
      return body;
    }
  }

  private static String asString(final Fields headers, final byte[] body) {
    if (body == null)
      return null;
    // With no headers a null charset is passed, and HttpMessageUtils.decode picks the handling.
    return HttpMessageUtils.decode(headers != null ? HttpMessageUtils.getCharset(headers, body) : null, body);
  }

  public final int getRequestSize() {
    return requestSize;
  }

  public final void setRequestSize(final int requestSize) {
    // This overrides the length set by setRequestBody, so it must be called after that setter to
    // keep its value.
    this.requestSize = requestSize;
  }

  public final int getResponseSize() {
    return responseSize;
  }

  public final void setResponseSize(final int responseSize) {
    this.responseSize = responseSize;
  }

  public final int getRequestHeaderSize() {
    return requestHeaderSize;
  }

  public final void setRequestHeaderSize(final int requestHeaderSize) {
    this.requestHeaderSize = requestHeaderSize;
  }

  public final int getResponseHeaderSize() {
    return responseHeaderSize;
  }

  public final void setResponseHeaderSize(final int responseHeaderSize) {
    this.responseHeaderSize = responseHeaderSize;
  }

  public final long getTotalRequestSize() {
    // The sum is taken as a long so that adding two ints can't overflow.
    return (long) requestHeaderSize + requestSize;
  }

  public final long getTotalResponseSize() {
    return (long) responseHeaderSize + responseSize;
  }

  public final long getTotalDecodedRequestSize() {
    // Only the body is decoded; the header size stays as recorded.
    return (long) requestHeaderSize + getDecodedRequestSize();
  }

  public final long getTotalDecodedResponseSize() {
    return (long) responseHeaderSize + getDecodedResponseSize();
  }

  public final long getTotalSize() {
    return getTotalRequestSize() + getTotalResponseSize();
  }

  public final Date getStartTime() {
    return startTime;
  }

  public final void setStartTime(final Date startTime) {
    this.startTime = startTime;
  }

  public final Date getRequestBeginTime() {
    return requestBeginTime;
  }

  public final void setRequestBeginTime(final Date requestBeginTime) {
    this.requestBeginTime = requestBeginTime;
  }

  public final Date getRequestCompleteTime() {
    return requestCompleteTime;
  }

  public final void setRequestCompleteTime(final Date requestCompleteTime) {
    this.requestCompleteTime = requestCompleteTime;
  }

  public final Date getResponseBeginTime() {
    return responseBeginTime;
  }

  public final void setResponseBeginTime(final Date responseBeginTime) {
    this.responseBeginTime = responseBeginTime;
  }

  public final Date getEndTime() {
    return endTime;
  }

  public final void setEndTime(final Date endTime) {
    this.endTime = endTime;
  }

  public final Long getDnsDuration() {
    return dnsDuration;
  }

  public final void setDnsDuration(final Long dnsDuration) {
    this.dnsDuration = dnsDuration;
  }

  public final Long getConnectDuration() {
    return connectDuration;
  }

  public final void setConnectDuration(final Long connectDuration) {
    this.connectDuration = connectDuration;
  }

  public final Long getSslDuration() {
    return sslDuration;
  }

  public final void setSslDuration(final Long sslDuration) {
    this.sslDuration = sslDuration;
  }

  public final InetAddress getClientAddress() {
    return clientAddress;
  }

  public final void setClientAddress(final InetAddress clientAddress) {
    this.clientAddress = clientAddress;
  }

  public final InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  public final void setRemoteAddress(final InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  public final Exception getException() {
    return exception;
  }

  public final void setException(final Exception exception) {
    this.exception = exception;
  }

  public final String getNotes() {
    return notes;
  }

  /**
   * Adds the text on a line of its own after any notes already kept.
   */
  public final void appendNotes(final String text) {
    // Appending "a" and then "b" gives "a\nb".
    notes = notes != null ? notes + "\n" + text : text;
  }

  /**
   * The URL as text, leaving out the protocol's default port.
   */
  @Override
  public String toString() {
    // With no URL only the file is shown, and "null" when the path is missing too.
    if (protocol == null || host == null)
      return String.valueOf(getFile());
    final boolean defaultPort = port == -1 || ("http".equals(protocol) && port == 80) || ("https".equals(protocol) && port == 443);
    return protocol + "://" + host + (defaultPort ? "" : ":" + port) + getFile();
  }
}
