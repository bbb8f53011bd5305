package com.xk72.charles.gui.transaction.summary;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class QueryStringEncoder {

  /**
   * URL-encodes as UTF-8 (space becomes '+'); null gives "".
   */
  public static String encode(String text) {
    // The Charset overload throws no checked exception, unlike the one taking a charset name.
    return text != null ? URLEncoder.encode(text, StandardCharsets.UTF_8) : "";
  }
}
