package com.xk72.charles.lib.multipart;

/**
 * A named part whose value is a String, or a MultipartAttachment for a file part.
 */
public final class MultipartNameValue {
  private final String name;
  /**
   * Not final because setValue can replace it.
   */
  private Object value;

  public MultipartNameValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public final String getName() {
    return name;
  }

  public final Object getValue() {
    return value;
  }

  /**
   * Takes only a String, so calling it turns a file part into a plain text part.
   */
  public final void setValue(String value) {
    this.value = value;
  }

  public final boolean isAttachment() {
    return value instanceof MultipartAttachment;
  }

  /**
   * The name, which the parts tree shows.
   */
  public final String toString() {
    return name;
  }
}
