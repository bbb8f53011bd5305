/*
 * For each parameter, writes a boundary line and a Content-Disposition header with the name,
 * adding for attachments the filename and an optional Content-Type. A blank line, the bytes and
 * CRLF follow; a closing boundary with a trailing "--" ends the body.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.AbstractBodyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Writes the parameters as a multipart/form-data body.
 */
public final class MultipartBodyBuilder extends AbstractBodyBuilder {
  /**
   * Once set or picked, it is kept, so repeated toBytes calls and any matching Content-Type header
   * use the same boundary.
   */
  private String boundary;

  /**
   * Null makes toBytes pick a random boundary.
   */
  public final void setBoundary(String boundary) {
    this.boundary = boundary;
  }

  @Override
  public final byte[] toBytes() throws IOException {
    if (boundary == null) {
      // The boundary is a random 64-bit number in hex after a fixed prefix.
      boundary = "----Boundary" + Long.toHexString(ThreadLocalRandom.current().nextLong());
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    List params = getParameters();
    for (int i = 0; i < params.size(); i++) {
      MultipartNameValue p = (MultipartNameValue) params.get(i);
      // The name, like the filename below, is written inside quotes as it is, with nothing
      // escaped.
      StringBuilder head = new StringBuilder("--").append(boundary)
          .append("\r\nContent-Disposition: form-data; name=\"").append(p.getName()).append('"');
      byte[] bytes;
      if (p.isAttachment()) {
        MultipartAttachment a = (MultipartAttachment) p.getValue();
        head.append("; filename=\"").append(a.getClientFileName()).append('"');
        // A missing content type writes no line, so it parses back as null
        if (a.getContentType() != null) {
          head.append("\r\nContent-Type: ").append(a.getContentType());
        }
        bytes = a.getBytes();
      } else {
        // A null value gives an empty part; a string value is written as UTF-8.
        bytes = p.getValue() != null ? ((String) p.getValue()).getBytes(StandardCharsets.UTF_8) : new byte[0];
      }
      out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
      out.write(bytes);
      out.write('\r');
      out.write('\n');
    }
    // With boundary "X" and the single field a=1, the whole body is "--X\r\nContent-Disposition:
    // form-data; name=\"a\"\r\n\r\n1\r\n--X--\r\n".
    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    return out.toByteArray();
  }
}
