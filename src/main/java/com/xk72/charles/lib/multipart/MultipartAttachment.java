/*
 * Holds a part's file name, content type and raw bytes, set through setters; MultipartBodyBuilder
 * writes them as the filename, the Content-Type line and the body of the part.
 */
package com.xk72.charles.lib.multipart;

/**
 * The file carried by a multipart part.
 */
public final class MultipartAttachment {
  private String clientFileName;
  private String contentType;
  private byte[] bytes;

  public final String getClientFileName() {
    return clientFileName;
  }

  public final void setClientFileName(String clientFileName) {
    this.clientFileName = clientFileName;
  }

  public final String getContentType() {
    return contentType;
  }

  public final void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public final byte[] getBytes() {
    return bytes;
  }

  /**
   * Stores the array itself, so later changes to it show up in the bytes that are written.
   */
  public final void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }
}
