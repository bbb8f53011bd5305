/*
 * Imports an HTTP Archive (HAR) JSON file into a Session, adding one Transaction for each element
 * of log.entries. A streaming Jackson parser is passed down through a chain of read methods: read,
 * readLog, readEntries, then readRequest, readResponse and readTimings with their helpers. Each
 * read method is entered with the parser on a field name. It calls nextToken to step onto the
 * value and returns with the parser on that value's last token, so the caller's loop lands next on
 * a field name or closing bracket. Keys that are not recognised go through skipValue. Timings,
 * request lines and status lines are built only after their whole object has been read, so the
 * order of keys inside an object mostly does not matter.
 */
package com.xk72.charles.export;

import com.xk72.charles.gui.transaction.summary.QueryStringEncoder;
import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.FormBodyBuilder;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Encoder;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class HarImporter implements Importer {
  /**
   * Fallback pattern for timestamps that have whole seconds and no fraction; parseDate tries it
   * only after the ISO parser rejects the text.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

  /**
   * Transactions are added to the given session, or to a new one when null is passed, and that
   * session is returned. An exception part-way through leaves the entries read so far in the
   * session.
   */
  public final Session read(File file, Session session) throws IOException {
    if (session == null) {
      session = new Session();
    }

    JsonFactory fac = new JsonFactory();
    // The parser opens the file itself, so the finally block below is what releases it on both
    // success and failure.
    JsonParser par = fac.createJsonParser(file);

    try {
      // A document whose root is an array or scalar is rejected with a JsonParseException that
      // carries the parser location.
      if (par.nextToken() == JsonToken.START_OBJECT) {
        // Top-level members other than "log" are skipped whole.
        while (par.nextToken() != JsonToken.END_OBJECT) {
          // The loop's nextToken has just landed on a FIELD_NAME token, so getCurrentName gives
          // the member's key.
          String token = par.getCurrentName();
          if ("log".equals(token)) {
            readLog(par, session);
          }
          else {
            skipValue(par);
          }
        }
      }
      else {
        throw new JsonParseException("Root must be an object", par.getCurrentLocation());
      }
    }
    finally {
      par.close();
    }

    return session;
  }

  /**
   * Only entries changes the session. The version value is stepped over, and creator is read only
   * to consume it.
   */
  private void readLog(JsonParser par, Session session) throws IOException {
    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();
        if ("version".equals(key)) {
          // Steps onto the scalar version value so that the loop's next nextToken reaches the
          // following key.
          par.nextToken();
        }
        else if ("creator".equals(key)) {
          readCreator(par);
        }
        else if ("entries".equals(key)) {
          readEntries(par, session);
        }
        else {
          skipValue(par);
        }
      }
    }
    else {
      throw new JsonParseException("Log must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Each array element becomes one Transaction, marked complete up front; a _charlesStatus in the
   * response can later replace that status.
   */
  private void readEntries(JsonParser par, Session session) throws IOException {
    if (par.nextToken() == JsonToken.START_ARRAY) {
      while (par.nextToken() != JsonToken.END_ARRAY) {
        Transaction tx = new Transaction();
        tx.setStatus(Transaction.STATUS_COMPLETE);
        // Held until the whole entry has been read, because Timings needs the start and end times,
        // and "time" may come after "timings".
        Timings timings = null;
        // The loop's nextToken has already stepped onto the element, so a bare string or number in
        // the array fails here.
        if (par.getCurrentToken() != JsonToken.START_OBJECT) {
          throw new JsonParseException("Entries must contain objects", par.getCurrentLocation());
        }
        while (par.nextToken() != JsonToken.END_OBJECT) {
          String key = par.getCurrentName();
          if ("startedDateTime".equals(key)) {
            par.nextToken();
            try {
              // Request begin is set equal to start; it is the anchor that Timings adds the send
              // duration to.
              tx.setStartTime(parseDate(par.getText()));
              tx.setRequestBeginTime(tx.getStartTime());
            }
            catch (ParseException ex) {
              // Rewrapped so that callers see one JSON exception type, carrying the location of
              // the bad date.
              throw new JsonParseException(ex.getMessage(), par.getCurrentLocation());
            }
          }
          else if ("time".equals(key)) {
            par.nextToken();
            // The end time is the start plus "time" milliseconds, using whatever start time is
            // already set, so it relies on startedDateTime coming earlier in the entry. For
            // example, a start of T and a time of 250 give an end of T+250 ms.
            tx.setEndTime(new Date(tx.getStartTime().getTime() + par.getLongValue()));
          }
          else if ("request".equals(key)) {
            readRequest(par, tx);
          }
          else if ("response".equals(key)) {
            readResponse(par, tx);
          }
          else if ("serverIPAddress".equals(key)) {
            par.nextToken();
            // The address text is handed to InetAddress.getByName; a host name instead of a
            // literal address would be resolved here.
            tx.setRemoteAddress(InetAddress.getByName(par.getText()));
          }
          else if ("comment".equals(key)) {
            par.nextToken();
            // Notes are appended, so an entry comment and a response comment can both end up in
            // the same notes.
            tx.appendNotes(par.getText());
          }
          else if ("timings".equals(key)) {
            timings = readTimings(par, tx);
          }
          else {
            skipValue(par);
          }
        }

        // apply timings...
        if (timings != null) {
          // Runs only after the entry object is closed, so start, end and request begin are all
          // known by then.
          timings.applyTimings(tx);
        }

        // An entry is added only after its whole object has parsed; a failure inside an entry
        // drops that entry.
        session.addTransaction(tx);
      }
    }
    else {
      throw new JsonParseException("Entries must be an array", par.getCurrentLocation());
    }
  }

  private void readEntry(JsonParser par, Session session) throws IOException {
    Transaction tx = new Transaction();
    tx.setStatus(Transaction.STATUS_COMPLETE);
    Timings timings = null;
    if (par.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new JsonParseException("Entries must contain objects", par.getCurrentLocation());
    }
    while (par.nextToken() != JsonToken.END_OBJECT) {
      String key = par.getCurrentName();
      if ("startedDateTime".equals(key)) {
        par.nextToken();
        try {
          tx.setStartTime(parseDate(par.getText()));
          tx.setRequestBeginTime(tx.getStartTime());
        }
        catch (ParseException ex) {
          throw new JsonParseException(ex.getMessage(), par.getCurrentLocation());
        }
      }
      else if ("time".equals(key)) {
        par.nextToken();
        tx.setEndTime(new Date(tx.getStartTime().getTime() + par.getLongValue()));
      }
      else if ("request".equals(key)) {
        readRequest(par, tx);
      }
      else if ("response".equals(key)) {
        readResponse(par, tx);
      }
      else if ("serverIPAddress".equals(key)) {
        par.nextToken();
        tx.setRemoteAddress(InetAddress.getByName(par.getText()));
      }
      else if ("comment".equals(key)) {
        par.nextToken();
        tx.appendNotes(par.getText());
      }
      else if ("timings".equals(key)) {
        timings = readTimings(par, tx);
      }
      else {
        skipValue(par);
      }
    }
    // apply timings...
    if (timings != null) {
      timings.applyTimings(tx);
    }
    session.addTransaction(tx);
  }

  /**
   * Tries the Joda ISO dateTime parser first, which expects fractional seconds and an offset. It
   * falls back to DATE_FORMAT for text without a fraction. When both fail, a ParseException with
   * offset 0 is thrown, and the caller turns it into a JsonParseException.
   */
  private static Date parseDate(String dateStr) throws ParseException {
    try {
      // try ISO8601
      DateTime dateTime = ISODateTimeFormat.dateTime().parseDateTime(dateStr);
      return dateTime.toDate();
    }
    catch (IllegalArgumentException iae) {
      // try yyyy-MM-ddTHH:mm:ssZ
      try {
        return new SimpleDateFormat(DATE_FORMAT).parse(dateStr);
      }
      catch (ParseException e) {
        throw new ParseException(iae.getMessage(), 0);
      }
    }
  }

  /**
   * The dns, connect and ssl values are written straight onto the transaction. The send, wait and
   * receive values are returned in a Timings object, because they need times that may not have
   * been read yet. A value of -1 becomes null, while 0 and every other number are kept.
   */
  private Timings readTimings(JsonParser par, Transaction tx) throws IOException {
    Long sendTime = null;
    Long waitTime = null;
    Long receiveTime = null;

    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("dns".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          // The ternary boxes l to a Long, so -1 is stored as null and a real value such as 12 is
          // stored as 12.
          tx.setDnsDuration(l != -1 ? l : null);
        }
        else if ("connect".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          tx.setConnectDuration(l != -1 ? l : null);
        }
        else if ("ssl".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          tx.setSslDuration(l != -1 ? l : null);
        }
        else if ("send".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          sendTime = (l != -1 ? l : null);
        }
        else if ("wait".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          waitTime = (l != -1 ? l : null);
        }
        else if ("receive".equals(key)) {
          par.nextToken();
          long l = par.getLongValue();
          receiveTime = (l != -1 ? l : null);
        }
        else {
          skipValue(par);
        }
      }

      // Keys that are absent stay null, so Timings skips the steps that depend on them.
      return new Timings(sendTime, waitTime, receiveTime);
    }
    else {
      throw new JsonParseException("Request must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Fills method, URL, version, headers, sizes, query and body from the request object. It then
   * gives the headers a request line, once all keys are known.
   */
  private void readRequest(JsonParser par, Transaction tx) throws IOException {
    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("method".equals(key)) {
          par.nextToken();
          tx.setMethod(par.getText());
        }
        else if ("headers".equals(key)) {
          tx.setRequestHeader(readHeaders(par));
        }
        else if ("headersSize".equals(key)) {
          par.nextToken();
          int i = par.getIntValue();
          // Negative sizes, such as the -1 that HAR uses for unknown, are ignored, leaving the
          // size unset.
          if (i >= 0) {
            tx.setRequestHeaderSize(i);
          }
        }
        else if ("bodySize".equals(key)) {
          par.nextToken();
          int i = par.getIntValue();
          if (i >= 0) {
            tx.setRequestSize(i);
          }
        }
        else if ("url".equals(key)) {
          par.nextToken();
          // A malformed URL throws MalformedURLException, which is an IOException, and so ends the
          // whole import.
          tx.setURL(new URL(par.getText()));
        }
        else if ("httpVersion".equals(key)) {
          par.nextToken();
          tx.setProtocolVersion(par.getText());
        }
        else if ("queryString".equals(key)) {
          // The name/value array is flattened into an encoded string; an empty array gives null.
          String query = readQueryString(par);
          tx.setQuery(query);
        }
        else if ("postData".equals(key)) {
          readPostData(par, tx);
        }
        else {
          skipValue(par);
        }
      }

      // ensure first line
      if (tx.getMethod() != null && tx.getFile() != null && tx.getRequestHeader() != null) {
        Fields f = tx.getRequestHeader();
        HttpFields h = new HttpFields();
        h.concat(f);
        h.setFirstLine(tx.getMethod() + ' ' + tx.getFile() + (tx.getProtocolVersion() != null ? " " + tx.getProtocolVersion() : " HTTP/1.1"));
        tx.setRequestHeader(h);
      }
    }
    else {
      throw new JsonParseException("Request must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Status, statusText and version are collected locally, with -1 standing for no status, and are
   * combined into a status line after the object closes.
   */
  private void readResponse(JsonParser par, Transaction tx) throws IOException {
    int status = -1;
    String statusText = null;
    String version = null;

    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("_charlesStatus".equals(key)) {
          par.nextToken();
          // Replaces the complete status that readEntries set before calling this method.
          tx.setStatus(Transaction.parseStatus(par.getText()));
        }
        else if ("status".equals(key)) {
          par.nextToken();
          status = par.getIntValue();
        }
        else if ("statusText".equals(key)) {
          par.nextToken();
          statusText = par.getText();
        }
        else if ("httpVersion".equals(key)) {
          par.nextToken();
          version = par.getText();
        }
        else if ("headers".equals(key)) {
          tx.setResponseHeader(readHeaders(par));
        }
        else if ("headersSize".equals(key)) {
          par.nextToken();
          tx.setResponseHeaderSize(par.getIntValue());
        }
        else if ("bodySize".equals(key)) {
          par.nextToken();
          tx.setResponseSize(par.getIntValue());
        }
        else if ("content".equals(key)) {
          readResponseContent(par, tx);
        }
        else if ("comment".equals(key)) {
          par.nextToken();
          tx.appendNotes(par.getText());
        }
        else {
          skipValue(par);
        }
      }

      // build first line
      if (version == null) {
        // A missing response version falls back to the request's version, then to HTTP/1.1 below.
        // For example, status 200 with text "OK" and no versions gives "HTTP/1.1 200 OK".
        version = tx.getProtocolVersion();
      }
      // A status line is written only when status, statusText and headers were all present; an
      // empty statusText still counts.
      if (status != -1 && statusText != null && tx.getResponseHeader() != null) {
        Fields f = tx.getResponseHeader();
        HttpFields h = new HttpFields();
        h.concat(f);
        h.setFirstLine((version != null ? version : "HTTP/1.1") + ' ' + status + ' ' + statusText);
        tx.setResponseHeader(h);
      }
    }
    else {
      throw new JsonParseException("Response must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Sets the request body from either params or text. If both appear, the later key wins, because
   * each one calls setRequestBody.
   */
  private void readPostData(JsonParser par, Transaction tx) throws IOException {
    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("params".equals(key)) {
          if (par.nextToken() == JsonToken.START_ARRAY) {
            // Starts as a form body and changes to multipart at the first parameter that has a
            // fileName.
            AbstractBodyBuilder bodyBuilder = new FormBodyBuilder();

            while (par.nextToken() != JsonToken.END_ARRAY) {
              String name = null;
              String value = null;
              String fileName = null;
              String contentType = null;

              while (par.nextToken() != JsonToken.END_OBJECT) {
                String paramKey = par.getCurrentName();

                if ("name".equals(paramKey)) {
                  par.nextToken();
                  name = par.getText();
                }
                else if ("value".equals(paramKey)) {
                  par.nextToken();
                  value = par.getText();
                }
                else if ("fileName".equals(paramKey)) {
                  par.nextToken();
                  fileName = par.getText();
                }
                else if ("contentType".equals(paramKey)) {
                  par.nextToken();
                  contentType = par.getText();
                }
              }

              // A fileName marks a file upload, and its value is base64 text that is decoded to
              // the attachment bytes.
              if (fileName != null) {
                MultipartAttachment multipartAttachment = new MultipartAttachment();
                multipartAttachment.setClientFileName(fileName);
                multipartAttachment.setContentType(contentType);
                multipartAttachment.setBytes(Base64Encoder.decode(value));

                // The change happens only once; later attachments are added to the same multipart
                // builder.
                if (!(bodyBuilder instanceof MultipartBodyBuilder)) {
                  // switch to multipart builder
                  MultipartBodyBuilder mpBuilder = new MultipartBodyBuilder();
                  if (tx.getRequestHeader() != null) {
                    Fields requestHeaders = tx.getRequestHeader();
                    String contentTypeField = HttpMessageUtils.getContentType(requestHeaders);
                    String boundaryString = null;
                    if (contentTypeField != null) {
                      // Takes the boundary from the request Content-Type so that the rebuilt body
                      // matches the header. For example, multipart/form-data; boundary="xyz"; a=b
                      // gives b at "boundary=", m at the next ';', and after trim and quote
                      // stripping the boundary is xyz. With no boundary, null is passed on.
                      int b = contentTypeField.indexOf("boundary=");
                      if (b != -1) {
                        int m = contentTypeField.indexOf(';', b);
                        if (m == -1) {
                          m = contentTypeField.length();
                        }
                        boundaryString = contentTypeField.substring(b + "boundary=".length(), m).trim();
                        if (boundaryString.startsWith("\"") && boundaryString.endsWith("\"")) {
                          boundaryString = boundaryString.substring(1, boundaryString.length() - 1);
                        }
                      }
                    }
                    mpBuilder.setBoundary(boundaryString);
                  }
                  mpBuilder.setParameters(bodyBuilder.getParameters());   // carry over parameters already added
                  bodyBuilder = mpBuilder;
                }

                bodyBuilder.addParameter(name, multipartAttachment);
              }
              else {
                bodyBuilder.addParameter(name, value);
              }
            }

            // The body is built once, after the whole params array, so the parameters appear in
            // the order read.
            byte[] bytes = bodyBuilder.toBytes();
            tx.setRequestBody(bytes);
            tx.setRequestBodyDecoded(true);
          }
          else {
            throw new JsonParseException("Params must be an array", par.getCurrentLocation());
          }
        }
        else if ("text".equals(key)) {
          par.nextToken();
          String text = par.getText();
          // The text is stored as UTF-8 bytes.
          tx.setRequestBody(text.getBytes("UTF-8"));
          tx.setRequestBodyDecoded(true);
        }
        else {
          skipValue(par);
        }
      }
    }
    else {
      throw new JsonParseException("Request content must be an object", par.getCurrentLocation());
    }
  }

  /**
   * The text and encoding keys may come in either order, because the decision is made after the
   * loop. A base64 encoding is decoded; any other encoding stores the text as UTF-8 bytes. With no
   * text, the response body is left untouched.
   */
  private void readResponseContent(JsonParser par, Transaction tx) throws IOException {
    String text = null;
    String encoding = null;

    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("text".equals(key)) {
          par.nextToken();
          text = par.getText();
        }
        else if ("encoding".equals(key)) {
          par.nextToken();
          encoding = par.getText();
        }
        else {
          skipValue(par);
        }
      }

      if (text != null) {
        if ("base64".equals(encoding)) {
          tx.setResponseBody(Base64Encoder.decode(text));
        }
        else {
          tx.setResponseBody(text.getBytes("UTF-8"));
        }
        tx.setResponseBodyDecoded(true);
      }
    }
    else {
      throw new JsonParseException("Response content must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Each name/value object is encoded and followed by '&', and the last '&' is trimmed. For
   * example, a=1 and b=2 give "a=1&b=2", and an empty array gives null.
   */
  private String readQueryString(JsonParser par) throws IOException {
    StringBuilder query = new StringBuilder();

    if (par.nextToken() == JsonToken.START_ARRAY) {
      while (par.nextToken() != JsonToken.END_ARRAY) {
        String name = null;
        String value = null;

        if (par.getCurrentToken() != JsonToken.START_OBJECT) {
          throw new JsonParseException("Query string must contain objects", par.getCurrentLocation());
        }
        else {
          while (par.nextToken() != JsonToken.END_OBJECT) {
            String key = par.getCurrentName();
            if ("name".equals(key)) {
              par.nextToken();
              name = par.getText();
            }
            else if ("value".equals(key)) {
              par.nextToken();
              value = par.getText();
            }
            else {
              skipValue(par);
            }
          }
        }

        query.append(QueryStringEncoder.encode(name))
          .append('=')
          .append(QueryStringEncoder.encode(value))
          .append('&');
      }

      if (query.length() > 0) {
        query.setLength(query.length() - 1);
        return query.toString();
      }

      return null;
    }
    else {
      throw new JsonParseException("Query string must be an array", par.getCurrentLocation());
    }
  }

  /**
   * Builds a Fields object from the HAR headers array. Entries with no name are dropped, a missing
   * value is passed on as null, and repeated names are each added with their own addField call.
   */
  private Fields readHeaders(JsonParser par) throws IOException {
    Fields fields = new Fields();

    if (par.nextToken() == JsonToken.START_ARRAY) {
      while (par.nextToken() != JsonToken.END_ARRAY) {
        String name = null;
        String value = null;

        if (par.getCurrentToken() != JsonToken.START_OBJECT) {
          throw new JsonParseException("Headers must contain objects", par.getCurrentLocation());
        }
        while (par.nextToken() != JsonToken.END_OBJECT) {
          String key = par.getCurrentName();

          if ("name".equals(key)) {
            par.nextToken();
            name = par.getText();
          }
          else if ("value".equals(key)) {
            par.nextToken();
            value = par.getText();
          }
          else {
            skipValue(par);
          }
        }

        if (name != null) {
          fields.addField(name, value);
        }
      }
    }
    else {
      throw new JsonParseException("Headers must be an array", par.getCurrentLocation());
    }

    return fields;
  }

  /**
   * Name and version are stepped over and discarded; the only purpose is to consume the creator
   * object and reject a creator that is not an object.
   */
  private void readCreator(JsonParser par) throws IOException {
    if (par.nextToken() == JsonToken.START_OBJECT) {
      while (par.nextToken() != JsonToken.END_OBJECT) {
        String key = par.getCurrentName();

        if ("name".equals(key)) {
          par.nextToken();
        }
        else if ("version".equals(key)) {
          par.nextToken();
        }
        else {
          skipValue(par);
        }
      }
    }
    else {
      throw new JsonParseException("Creator must be an object", par.getCurrentLocation());
    }
  }

  /**
   * Consumes one complete value after a field name, recursing through nested arrays and objects.
   * It returns the first token consumed: the opening bracket for a container, or the scalar itself,
   * so a nested container's closing bracket does not end the loop of the container around it.
   */
  private JsonToken skipValue(JsonParser par) throws IOException {
    JsonToken token;
    token = par.nextToken();
    final JsonToken first = token;
    // A trace for {"a":[1]}: the first call returns START_OBJECT. Inside it, a call returns
    // FIELD_NAME, then one returns START_ARRAY after its own inner calls consume 1 and END_ARRAY,
    // and then END_OBJECT stops the loop.
    if (token == JsonToken.START_ARRAY) {
      do {
        token = skipValue(par);
      } while (token != JsonToken.END_ARRAY);
    }
    else if (token == JsonToken.START_OBJECT) {
      do {
        token = skipValue(par);
      } while (token != JsonToken.END_OBJECT);
    }
    return first;
  }
}
