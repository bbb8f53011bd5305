/*
 * parseSetCookies makes one parser for each Set-Cookie header, split on ';'. The constructor gives
 * the first piece to CookieParser as the cookie and reads the rest as attributes by lower-cased
 * key, ignoring keys it does not know.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * One Set-Cookie header: the first pair is the cookie, the rest are its attributes.
 */
public final class SetCookieParser extends CookieParser {
  private String expires;
  private String comment;
  /**
   * -1 when no Max-Age is given or its value is not an integer.
   */
  private int maxAge = -1;
  private boolean secure;

  private SetCookieParser(String[] parts) {
    super(parts[0]);
    for (int i = 1; i < parts.length; i++) {
      String[] a = split(parts[i]);
      // Lower-casing makes "Path" and "PATH" match; when a key repeats, the later value wins.
      String key = a[0].toLowerCase();
      if (key.equals("path")) {
        path = a[1];
      } else if (key.equals("domain")) {
        domain = a[1];
      } else if (key.equals("expires")) {
        expires = a[1];
      } else if (key.equals("comment")) {
        comment = a[1];
      } else if (key.equals("secure")) {
        // The attribute's presence alone sets the flag; any value after it is ignored.
        secure = true;
      } else if (key.equals("max-age")) {
        try {
          // "Max-Age=3600" gives 3600, while "Max-Age=abc" leaves -1.
          maxAge = Integer.parseInt(a[1]);
        } catch (NumberFormatException e) {
          maxAge = -1;
        }
      }
    }
  }

  public static List parseSetCookies(Fields headers) {
    List cookies = new ArrayList();
    for (int i = 0; i < headers.getFieldCount(); i++) {
      if ("Set-Cookie".equalsIgnoreCase(headers.getFieldName(i))) {
        // Each header yields exactly one cookie; commas are not separators, so an Expires date
        // with commas in it stays whole.
        cookies.add(new SetCookieParser(headers.getFieldValue(i).split(";")));
      }
    }
    return cookies;
  }

  public final String getExpires() {
    return expires;
  }

  public final String getComment() {
    return comment;
  }

  public final int getMaxAge() {
    return maxAge;
  }

  public final boolean isSecure() {
    return secure;
  }
}
