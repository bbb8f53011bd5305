/*
 * Reads the whole body into memory and takes the boundary from the Content-Type parameter, or from
 * the body's first line when there is none. It then walks the delimiter lines and hands each
 * part's byte range to parsePart. parsePart splits the header lines from the content and stores
 * either text or a MultipartAttachment. Parts are kept in the order they appear and are read back
 * by index through size and get. getBoundary lets a writer reuse the same delimiter.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a whole multipart body into MultipartNameValue parts.
 */
public final class MultipartParser {
  /**
   * Holds MultipartNameValue entries in body order.
   */
  private final List parts = new ArrayList();
  private final byte[] body;
  private final String boundary;

  public MultipartParser(InputStream in, String contentType) throws IOException {
    // readAllBytes returns only at end of stream, so the stream must end.
    body = in.readAllBytes();
    String b = param(contentType, "boundary");
    if (b == null || b.length() == 0) {
      // Without a boundary parameter the body's first line is "--" + boundary
      int eol = indexOf(body, new byte[] {'\n'}, 0);
      // For a body starting "--abc\r\n", the line "--abc\r" trims to "--abc" and the boundary
      // becomes "abc".
      String first = new String(body, 0, eol != -1 ? eol : body.length, StandardCharsets.ISO_8859_1).trim();
      if (!first.startsWith("--") || first.length() == 2) {
        throw new IOException("No multipart boundary");
      }
      b = first.substring(2);
    }
    boundary = b;
    // ISO-8859-1 maps each character to one byte, so the delimiter bytes match the header text
    // exactly.
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos != -1) {
      int after = pos + delim.length;
      // "--abc--" is the closing delimiter, so any epilogue after it is ignored.
      if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
        break;
      }
      int eol = indexOf(body, new byte[] {'\n'}, after);
      if (eol == -1) {
        break;
      }
      int start = eol + 1;
      // The first search in the loop begins at start itself.
      int next = start - 1;
      // A delimiter only counts at the start of a line
      do {
        next = indexOf(body, delim, next + 1);
      } while (next != -1 && body[next - 1] != '\n');
      if (next == -1) {
        break;
      }
      // end skips the '\n' before the next delimiter and the check below also skips a '\r', so the
      // line break belongs to the delimiter and not to the part.
      int end = next - 1;
      if (end > start && body[end - 1] == '\r') {
        end--;
      }
      // When the delimiter follows at once, end is start - 1 and max gives an empty part.
      parsePart(start, Math.max(start, end));
      pos = next;
    }
  }

  private void parsePart(int start, int end) {
    Fields headers = new Fields();
    int p = start;
    while (p < end) {
      int eol = indexOf(body, new byte[] {'\n'}, p);
      // Clamping to end keeps a part with no blank line from reading headers out of the next part.
      int lineEnd = eol != -1 && eol < end ? eol : end;
      String line = new String(body, p, lineEnd - p, StandardCharsets.UTF_8).trim();
      p = lineEnd + 1;
      // trim turns a "\r" line into an empty one, so CRLF and LF bodies both end the headers here.
      if (line.length() == 0) {
        break;
      }
      int colon = line.indexOf(':');
      if (colon != -1) {
        headers.addField(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    // With no blank line, p is at or past end, so the content is empty.
    byte[] bytes = Arrays.copyOfRange(body, Math.min(p, end), end);
    String disposition = headers.getField("Content-Disposition");
    String fileName = param(disposition, "filename");
    Object value;
    // A filename parameter is what makes a part an attachment, whatever its Content-Type.
    if (fileName != null) {
      MultipartAttachment a = new MultipartAttachment();
      a.setClientFileName(fileName);
      a.setContentType(headers.getField("Content-Type"));
      a.setBytes(bytes);
      value = a;
    } else {
      value = new String(bytes, StandardCharsets.UTF_8);
    }
    // The name is null when the disposition has no name parameter.
    parts.add(new MultipartNameValue(param(disposition, "name"), value));
  }

  /**
   * A parameter of a header value such as 'form-data; name="x"', parsed the way HttpMessageUtils
   * parses Content-Type parameters.
   */
  private static String param(String headerValue, String name) {
    Fields f = new Fields();
    f.addField("Content-Type", headerValue);
    return HttpMessageUtils.getContentTypeParameter(f, name);
  }

  /**
   * A plain forward scan that returns the first match at or after from, or -1 when the pattern
   * doesn't fit in what remains.
   */
  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  public final int size() {
    return parts.size();
  }

  public final MultipartNameValue get(int i) {
    return (MultipartNameValue) parts.get(i);
  }

  public final String getBoundary() {
    return boundary;
  }

  public static boolean isMultipart(Fields headers) {
    String mime = HttpMessageUtils.getMimeType(headers);
    // Any subtype counts, such as multipart/mixed; a missing type gives false.
    return mime != null && mime.startsWith("multipart/");
  }
}
