/*
 * Joins the parameters in order with '&' as name=value, URL-encodes both parts as UTF-8 and
 * returns the text as UTF-8 bytes.
 */
package com.xk72.charles.lib;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes the parameters as an application/x-www-form-urlencoded body.
 */
public final class FormBodyBuilder extends AbstractBodyBuilder {

  @Override
  public final byte[] toBytes() {
    StringBuilder sb = new StringBuilder();
    List params = getParameters();
    for (int i = 0; i < params.size(); i++) {
      MultipartNameValue p = (MultipartNameValue) params.get(i);
      if (i > 0) {
        sb.append('&');
      }
      sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8));
      // A null value writes the name alone: a=1 followed by flag with null gives "a=1&flag". Any
      // other value must be a String or the cast fails.
      if (p.getValue() != null) {
        sb.append('=').append(URLEncoder.encode((String) p.getValue(), StandardCharsets.UTF_8));
      }
    }
    return sb.toString().getBytes(StandardCharsets.UTF_8);
  }
}
