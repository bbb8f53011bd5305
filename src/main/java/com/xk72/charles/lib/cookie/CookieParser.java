/*
 * parseCookies reads every Cookie header, splits it on ';' and makes one parser per non-blank
 * pair. Path and domain stay null here; only SetCookieParser fills them.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * One name=value pair of a Cookie header; the Set-Cookie subclass adds path, domain and the rest.
 */
public class CookieParser {
  protected String name;
  protected String value;
  protected String path;
  protected String domain;

  CookieParser(String pair) {
    String[] nv = split(pair);
    name = nv[0];
    value = nv[1];
  }

  /**
   * "a=b" gives {"a", "b"}; without '=' the value is "".
   */
  static String[] split(String pair) {
    int eq = pair.indexOf('=');
    // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; both parts are trimmed.
    return eq != -1 ? new String[] {pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()} : new String[] {pair.trim(), ""};
  }

  public static List parseCookies(Fields headers) {
    List cookies = new ArrayList();
    // Headers are walked by index, so repeated Cookie headers all count; the name is matched
    // ignoring case.
    for (int i = 0; i < headers.getFieldCount(); i++) {
      if ("Cookie".equalsIgnoreCase(headers.getFieldName(i))) {
        String[] pairs = headers.getFieldValue(i).split(";");
        for (int j = 0; j < pairs.length; j++) {
          if (pairs[j].trim().length() > 0) {
            cookies.add(new CookieParser(pairs[j]));
          }
        }
      }
    }
    return cookies;
  }

  public final String getName() {
    return name;
  }

  public final String getValue() {
    return value;
  }

  public final String getPath() {
    return path;
  }

  public final String getDomain() {
    return domain;
  }
}
