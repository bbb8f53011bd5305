package com.xk72.charles.model;

import java.util.EventObject;

/**
 * The source is the node that fired the event; the subject is the node added, removed or changed.
 */
public final class ModelEvent extends EventObject {
  /**
   * Transient, so a deserialized event has a null subject.
   */
  private final transient ModelNode subject;

  public ModelEvent(final ModelNode source, final ModelNode subject) {
    super(source);
    this.subject = subject;
  }

  public final ModelNode getSubject() {
    return subject;
  }
}
