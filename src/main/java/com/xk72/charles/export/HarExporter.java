/*
 * Writes a captured session as an HTTP Archive (HAR) JSON document. export gathers the session's
 * transactions, sorts them by start time and streams one top-level log object through a single
 * JSONWriter wrapped around a UTF-8 writer. writeLog emits one entry per transaction and hands the
 * request, response and timings to their own writers, which share the header, cookie and parameter
 * helpers. Each helper opens and closes the JSON object or array it is keyed under, so a caller
 * writes the key first and then calls the helper. Transactions lacking a start or end time are
 * left out.
 */
package com.xk72.charles.export;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.ExceptionFormatter;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.lib.NameValueList;
import com.xk72.charles.lib.cookie.CookieParser;
import com.xk72.charles.lib.cookie.SetCookieParser;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionStartTimeComparator;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.codec.Base64Encoder;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONWriter;

public class HarExporter extends Exporter {

  /**
   * HAR format version, written as log.version; the creator's version comes from the running
   * application instead.
   */
  private static final String version = "1.2";
  /**
   * Doubles as the file extension returned by getExtension.
   */
  private static String formatId = "har";
  private static String description = "HTTP Archive";

  public HarExporter() {
  }

  @Override
  public final String getExtension() {
    return formatId;
  }

  @Override
  public final String getDescription() {
    return description;
  }

  @Override
  public final void export(Session session, OutputStream outputStream) throws IOException {
    SessionTransactions sessionTransactions = new SessionTransactions();
    sessionTransactions.collect(session);

    List l = sessionTransactions.getTransactions();
    // Sorting the raw list in place means entries appear in start order regardless of how collect
    // gathered them.
    Collections.sort(l, new TransactionStartTimeComparator());

    // HAR is JSON text, so the encoding is fixed to UTF-8 rather than the platform default.
    OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
    JSONWriter jsonWriter = new JSONWriter(writer);
    try {
      writeLog(jsonWriter, l);
    } catch (JSONException e) {
      // JSONException is unchecked in org.json; wrapping it keeps every writer failure inside the
      // declared IOException.
      throw new IOException(e);
    }

    // Closing flushes characters buffered by the OutputStreamWriter and also closes the caller's
    // stream; without it the tail of the document can be lost.
    writer.close();
  }

  private void writeLog(JSONWriter out, List transactions) {
    out.object();
    {
      out.key("log");
      out.object();
      {
        out.key("version").value(version);

        out.key("creator");
        out.object();
        {
          out.key("name").value("Charles Proxy");
          out.key("version").value(CharlesContext.getInstance().getVersionName());
        }
        out.endObject();

        out.key("entries");
        out.array();
        {
          for (Object o : transactions) {
            Transaction transaction = (Transaction) o;
            // Both timestamps are needed for startedDateTime and time below, so such a transaction
            // is skipped rather than written as a partial entry.
            if (transaction.getStartTime() == null || transaction.getEndTime() == null) {
              continue;
            }

            out.object();
            {
              // Printed as ISO 8601 with milliseconds and the zone offset of the default time
              // zone.
              out.key("startedDateTime").value(ISODateTimeFormat.dateTime().print(new DateTime(transaction.getStartTime())));
              // Elapsed milliseconds; a start at 1000 and an end at 1250 give a time of 250.
              out.key("time").value(transaction.getEndTime().getTime() - transaction.getStartTime().getTime());

              out.key("request");
              writeRequest(transaction, out);

              out.key("response");
              writeResponse(transaction, out);

              if (transaction.getRemoteAddress() != null) {
                out.key("serverIPAddress").value(transaction.getRemoteAddress().getHostAddress());
              }

              if (transaction.getNotes() != null) {
                out.key("comment").value(transaction.getNotes());
              }

              // No cache information is tracked, so an empty object is written to keep the field
              // present.
              out.key("cache");
              out.object();
              out.endObject();

              out.key("timings");
              writeTimings(transaction, out);
            }
            out.endObject();
          }
        }
        out.endArray();
      }
      out.endObject();
    }
    out.endObject();
  }

  private static void writeTimings(Transaction transaction, JSONWriter out) {
    // -1 marks a phase whose timing is not available
    out.object();

    // Time spent queued is not recorded, so blocked is written as -1 for every entry.
    out.key("blocked").value(-1L);
    out.key("dns").value(transaction.getDnsDuration() != null ? transaction.getDnsDuration() : -1L);
    out.key("connect").value(transaction.getConnectDuration() != null ? transaction.getConnectDuration() : -1L);
    out.key("ssl").value(transaction.getSslDuration() != null ? transaction.getSslDuration() : -1L);
    // The second argument is the fallback returned when the phase was not measured, matching the
    // -1 convention above.
    out.key("send").value(ProtobufFields.getSendDuration(transaction, -1L));
    out.key("wait").value(ProtobufFields.getWaitDuration(transaction, -1L));
    out.key("receive").value(ProtobufFields.getReceiveDuration(transaction, -1L));

    out.endObject();
  }

  private void writeRequest(Transaction transaction, JSONWriter out) {
    out.object();
    {
      out.key("method").value(transaction.getMethod());

      try {
        out.key("url").value(transaction.toURL());
      } catch (MalformedURLException ignored) {
        // no url to add...
      }

      out.key("httpVersion").value(transaction.getProtocolVersion());

      out.key("cookies");
      writeCookies(transaction.getRequestHeader(), out);

      out.key("headers");
      writeHeaders(transaction.getRequestHeader(), out);

      // The query is split into pairs using the request header's charset when a header exists;
      // without a query an empty array is still written so the field is present.
      if (transaction.getQuery() != null) {
        out.key("queryString");
        writeNameValueParams(new NameValueList(transaction.getQuery() != null ? transaction.getQuery() : "", transaction.getRequestHeader() != null ? HttpMessageUtils.getCharset(transaction.getRequestHeader()) : null), out);
      } else {
        out.key("queryString");
        out.array();
        out.endArray();
      }

      // postData appears only when there is a request body, and its contents only when a request
      // header is available to say how to read that body.
      if (transaction.hasRequestBody()) {
        out.key("postData");
        out.object();
        {
          if (transaction.getRequestHeader() != null) {
            out.key("mimeType").value(HttpMessageUtils.getMimeType(transaction.getRequestHeader()));
            // Form-encoded bodies become name/value params, multipart bodies become params with
            // attachments, and anything else is written as plain text.
            if (NameValueList.isFormEncoded(transaction.getRequestHeader())) {
              NameValueList nameValueList = new NameValueList(transaction.getDecodedRequestBodyAsString(), HttpMessageUtils.getCharset(transaction.getRequestHeader()));
              out.key("params");
              writeNameValueParams(nameValueList, out);
            } else if (MultipartParser.isMultipart(transaction.getRequestHeader())) {
              // The parser is built before the params key is written, so a body that fails to
              // parse leaves postData with just its mimeType.
              try {
                MultipartParser multipartParser = new MultipartParser(transaction.getDecodedRequestBodyStream(), HttpMessageUtils.getMimeType(transaction.getRequestHeader()));
                out.key("params");
                writeMultipartParams(multipartParser, out);
              } catch (IOException ignored) {
                // ignored
              }
            } else {
              out.key("text").value(transaction.getDecodedRequestBodyAsString());
            }
          }
        }
        out.endObject();
      }

      // Sizes are reported as the transaction recorded them.
      out.key("headersSize").value(transaction.getRequestHeaderSize());
      out.key("bodySize").value(transaction.getRequestSize());
    }
    out.endObject();
  }

  private void writeResponse(Transaction transaction, JSONWriter out) {
    out.object();
    {
      // The leading underscore marks a custom field, which HAR readers are expected to tolerate.
      out.key("_charlesStatus").value(Transaction.getStatusName(transaction.getStatus()));
      out.key("status").value(transaction.getResponseStatus());
      // The reason phrase is parsed from the response first line only for HttpFields headers; a
      // parse failure or any other header type yields an empty statusText.
      if (transaction.getResponseHeader() instanceof HttpFields) {
        try {
          String statusText = ((HttpFields) transaction.getResponseHeader()).parseResponseFirstLine().getStatusText();
          out.key("statusText").value(statusText);
        } catch (ProxyException e) {
          out.key("statusText").value("");
        }
      } else {
        out.key("statusText").value("");
      }
      out.key("httpVersion").value(transaction.getResponseProtocolVersion() != null ? transaction.getResponseProtocolVersion() : "");
      out.key("cookies");
      writeCookies(transaction.getResponseHeader(), out);

      out.key("headers"); writeHeaders(transaction.getResponseHeader(), out);

      out.key("content");
      {
        out.object();
        out.key("size");
        out.value(transaction.getDecodedResponseSize());
        // The difference between the decoded size and the transferred size; a body decoded to 5000
        // bytes from 1200 transferred gives 3800. It is written only when positive, so identical
        // or larger transferred sizes omit the key.
        long compressionSize = transaction.getDecodedResponseSize() - transaction.getResponseSize();
        if (compressionSize > 0) {
          out.key("compression").value(compressionSize);
        }
        if (transaction.getResponseHeader() != null) {
          String mimeType = HttpMessageUtils.getMimeType(transaction.getResponseHeader());
          out.key("mimeType").value(mimeType != null ? mimeType : "");
        } else {
          out.key("mimeType").value("");
        }
        if (transaction.hasResponseBody()) {
          // Only text/ content types are embedded as decoded strings; a missing header gives an
          // empty type and a null type fails the check, and both fall through to base64.
          String contentType = transaction.getResponseHeader() != null ? HttpMessageUtils.getContentType(transaction.getResponseHeader()) : "";
          if (contentType != null && contentType.startsWith("text/")) {
            out.key("text");
            out.value(transaction.getDecodedResponseBodyAsString());
          } else {
            try {
              // The body is read before the key is written, so a body that cannot be read leaves
              // out the key as well as its value.
              String text = Base64Encoder.encode(transaction.getDecodedResponseBody());
              out.key("text");
              out.value(text);
              out.key("encoding");
              out.value("base64");
            } catch (IOException ignored) {
              // ignored
            }
          }
        }
        out.endObject();
      }
      // HAR requires redirectURL, so it is taken from the Location header when present and written
      // as an empty string otherwise.
      if (transaction.getResponseHeader() != null && transaction.getResponseHeader().getField("Location") != null) {
        out.key("redirectURL").value(transaction.getResponseHeader().getField("Location"));
      } else {
        out.key("redirectURL").value("");
      }

      out.key("headersSize").value(transaction.getResponseHeaderSize());
      out.key("bodySize").value(transaction.getResponseSize());
      // A transaction that failed carries its formatted exception in the response comment.
      if (transaction.getException() != null) {
        out.key("comment").value(ExceptionFormatter.format(transaction.getException()));
      }
    }
    out.endObject();
  }

  /**
   * Writes multipart fields in parser order; attachments carry their client file name, content
   * type and base64-encoded bytes, while plain fields write their value directly.
   */
  private static void writeMultipartParams(MultipartParser multipartParser, JSONWriter out) {
    out.array();
    {
      int numberOfFields = multipartParser.size();
      for (int j = 0; j < numberOfFields; j++) {
        out.object();
        MultipartNameValue nameValue = multipartParser.get(j);
        out.key("name"); out.value(nameValue.getName());
        if (nameValue.isAttachment()) {
          MultipartAttachment attachment = (MultipartAttachment) nameValue.getValue();
          out.key("fileName").value(attachment.getClientFileName());
          out.key("contentType").value(attachment.getContentType());
          out.key("value").value(Base64Encoder.encode(attachment.getBytes()));
        } else {
          out.key("value").value(nameValue.getValue());
        }
        out.endObject();
      }
    }
    out.endArray();
  }

  /**
   * Each pair becomes a name/value object; a null value is written as an empty string so every
   * value is a string.
   */
  private static void writeNameValueParams(NameValueList nameValueList, JSONWriter out) {
    out.array();
    int count = nameValueList.size();
    for (int i = 0; i < count; i++) {
      out.object();
      out.key("name").value(nameValueList.get(i).getName());
      String value = nameValueList.get(i).getValue();
      out.key("value").value(value != null ? value : "");
      out.endObject();
    }
    out.endArray();
  }

  /**
   * Headers are read by index, so their order and any repeated names are kept; a null header set
   * still yields an empty array.
   */
  private static void writeHeaders(Fields headers, JSONWriter out) {
    out.array();
    if (headers != null) {
      int headerCount = headers.getFieldCount();
      for (int i = 0; i < headerCount; i++) {
        out.object();
        out.key("name").value(headers.getFieldName(i));
        out.key("value").value(headers.getFieldValue(i));
        out.endObject();
      }
    }
    out.endArray();
  }

  /**
   * Request Cookie headers and response Set-Cookie headers are both parsed from the same fields,
   * so one array holds whichever kind the message has. Set-Cookie entries add expires, secure,
   * comment and a custom _maxAge key.
   */
  private static void writeCookies(Fields messageHeader, JSONWriter writer) {
    writer.array();
    if (messageHeader != null) {
      List cookieParsers = CookieParser.parseCookies(messageHeader);
      for (Object o : cookieParsers) {
        CookieParser cookieParser = (CookieParser) o;
        writer.object();
        writer.key("name").value(cookieParser.getName());
        writer.key("value").value(cookieParser.getValue());
        writer.key("path").value(cookieParser.getPath());
        writer.key("domain").value(cookieParser.getDomain());
        writer.endObject();
      }

      List setCookieParsers = SetCookieParser.parseSetCookies(messageHeader);
      for (Object setCookieParser : setCookieParsers) {
        SetCookieParser sc = (SetCookieParser) setCookieParser;
        writer.object();
        writer.key("name").value(sc.getName());
        writer.key("value").value(sc.getValue());
        writer.key("path").value(sc.getPath());
        writer.key("domain").value(sc.getDomain());
        writer.key("expires").value(sc.getExpires());
        writer.key("secure").value(sc.isSecure());
        writer.key("comment").value(sc.getComment());
        writer.key("_maxAge").value(sc.getMaxAge());
        writer.endObject();
      }
    }
    writer.endArray();
  }

}
