/*
 * Splits the text on '&' and URL-decodes each name and value with the named charset, or UTF-8 when
 * it is null or unknown. Empty pieces are skipped; the remaining pairs keep their order,
 * duplicates included.
 */
package com.xk72.charles.lib;

import com.xk72.proxy.Fields;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The name/value pairs of a query string or form-encoded body.
 */
public final class NameValueList {
  private final List pairs = new ArrayList();

  public NameValueList(String text, String charset) {
    Charset cs = HttpMessageUtils.charsetOrUtf8(charset);
    String[] pieces = text.split("&");
    for (int i = 0; i < pieces.length; i++) {
      if (pieces[i].length() == 0) {
        continue;
      }
      int eq = pieces[i].indexOf('=');
      String name = eq != -1 ? pieces[i].substring(0, eq) : pieces[i];
      // A piece without '=' gives a null value, while "c=" gives an empty string: "a=1&&b&c="
      // yields (a,1), (b,null), (c,""). URLDecoder also turns '+' into a space.
      String value = eq != -1 ? URLDecoder.decode(pieces[i].substring(eq + 1), cs) : null;
      pairs.add(new NameValue(URLDecoder.decode(name, cs), value));
    }
  }

  public final int size() {
    return pairs.size();
  }

  public final NameValue get(int i) {
    return (NameValue) pairs.get(i);
  }

  /**
   * Compares the lower-cased MIME type without its parameters, so a charset parameter does not
   * change the answer.
   */
  public static boolean isFormEncoded(Fields headers) {
    return "application/x-www-form-urlencoded".equals(HttpMessageUtils.getMimeType(headers));
  }

  public static final class NameValue {
    private final String name;
    private final String value;

    NameValue(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public final String getName() {
      return name;
    }

    public final String getValue() {
      return value;
    }
  }
}
