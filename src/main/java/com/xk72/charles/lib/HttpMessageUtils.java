package com.xk72.charles.lib;

import com.xk72.proxy.Fields;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads Content-Type details from headers and converts between bytes and text by charset.
 */
public final class HttpMessageUtils {

  public static String getContentType(Fields headers) {
    return headers.getField("Content-Type");
  }

  /**
   * The Content-Type without its parameters, in lower case: "text/html; charset=utf-8" gives
   * "text/html". Null when there is no Content-Type.
   */
  public static String getMimeType(Fields headers) {
    String contentType = getContentType(headers);
    if (contentType == null) {
      return null;
    }
    int semi = contentType.indexOf(';');
    return (semi != -1 ? contentType.substring(0, semi) : contentType).trim().toLowerCase();
  }

  /**
   * A parameter of the Content-Type, with any quotes removed, or null.
   */
  public static String getContentTypeParameter(Fields headers, String name) {
    String contentType = getContentType(headers);
    if (contentType == null) {
      return null;
    }
    // Part 0 is the MIME type, so parameters start at 1.
    String[] parts = contentType.split(";");
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      // Names match in any case, and the first match wins.
      if (eq != -1 && parts[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
        String value = parts[i].substring(eq + 1).trim();
        // The length check keeps a lone quote as it is; desc="a.desc" gives a.desc.
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
          value = value.substring(1, value.length() - 1);
        }
        return value;
      }
    }
    return null;
  }

  /**
   * The charset the Content-Type names, or null.
   */
  public static String getCharset(Fields headers) {
    return getContentTypeParameter(headers, "charset");
  }

  /**
   * The charset the Content-Type names; without one, UTF-8 when the body is valid UTF-8, else
   * ISO-8859-1.
   */
  public static String getCharset(Fields headers, byte[] body) {
    String charset = getCharset(headers);
    // An unknown charset name falls through to detection.
    if (charset != null && Charset.isSupported(charset)) {
      return charset;
    }
    try {
      // A new decoder reports malformed input instead of replacing it, so invalid UTF-8 throws
      // here.
      StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body));
      return "UTF-8";
    } catch (CharacterCodingException e) {
      return "ISO-8859-1";
    }
  }

  public static String decode(String charset, byte[] data) {
    return new String(data, charsetOrUtf8(charset));
  }

  public static byte[] encode(String charset, String text) {
    return text.getBytes(charsetOrUtf8(charset));
  }

  /**
   * The named charset; null, or a name Java does not know, gives UTF-8.
   */
  public static Charset charsetOrUtf8(String charset) {
    try {
      // Bad names and unsupported charsets both throw IllegalArgumentException subclasses, and
      // both fall back to UTF-8.
      return charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8;
    } catch (IllegalArgumentException e) {
      return StandardCharsets.UTF_8;
    }
  }
}
