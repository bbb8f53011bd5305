/*
 * Collects name/value parameters in the order they were added; subclasses turn that list into body
 * bytes in toBytes.
 */
package com.xk72.charles.lib;

import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a request body from an ordered list of MultipartNameValue parameters.
 */
public abstract class AbstractBodyBuilder {
  private List parameters = new ArrayList();

  public final void addParameter(String name, Object value) {
    parameters.add(new MultipartNameValue(name, value));
  }

  /**
   * The cast picks the Object overload, so an attachment is stored as the value of a
   * MultipartNameValue like any other.
   */
  public final void addParameter(String name, MultipartAttachment attachment) {
    addParameter(name, (Object) attachment);
  }

  public final List getParameters() {
    return parameters;
  }

  /**
   * Keeps the given list itself, not a copy, so later addParameter calls add to that list.
   */
  public final void setParameters(List parameters) {
    this.parameters = parameters;
  }

  public abstract byte[] toBytes() throws IOException;
}
