/*
 * Rebuilds a body from a parser's parts, in index order, under the parser's boundary, so the body
 * matches getContentType. Values changed through setValue are written as they now stand.
 */
package com.xk72.charles.lib.multipart;

import java.io.IOException;

/**
 * Writes a parser's current parts back out with the parser's boundary.
 */
public final class MultipartWriter {
  private final MultipartParser parser;

  public MultipartWriter(MultipartParser parser) {
    this.parser = parser;
  }

  public final byte[] toByteArray() throws IOException {
    MultipartBodyBuilder builder = new MultipartBodyBuilder();
    builder.setBoundary(parser.getBoundary());
    for (int i = 0; i < parser.size(); i++) {
      builder.getParameters().add(parser.get(i));
    }
    return builder.toBytes();
  }

  public final String getContentType() {
    // The subtype is form-data even when the parsed body used another.
    return "multipart/form-data; boundary=" + parser.getBoundary();
  }
}
