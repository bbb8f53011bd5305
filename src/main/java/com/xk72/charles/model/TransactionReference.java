/*
 * Lets a tree show a Transaction by pointing at it. The start time and text are read from the
 * source on each call, so they follow later changes to it.
 */
package com.xk72.charles.model;

import java.util.Date;

/**
 * Stands in the tree for a transaction that lives elsewhere.
 */
public final class TransactionReference extends ModelNode implements SessionItem {
  private final Transaction source;

  public TransactionReference(final Transaction source) {
    this.source = source;
  }

  public final Transaction getSource() {
    return source;
  }

  public final Date getStartTime() {
    return source.getStartTime();
  }

  @Override
  public final String toString() {
    return source.toString();
  }
}
