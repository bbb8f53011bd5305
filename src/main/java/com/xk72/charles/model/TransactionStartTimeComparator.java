/*
 * Orders timed nodes through TransactionOrder.compare; both arguments must be TimedModelNode or
 * the cast fails.
 */
package com.xk72.charles.model;

import com.xk72.charles.gui.transaction.viewers.lib.TransactionOrder;

import java.util.Comparator;

public final class TransactionStartTimeComparator implements Comparator {

  public final int compare(final Object o1, final Object o2) {
    return TransactionOrder.compare((TimedModelNode) o1, (TimedModelNode) o2);
  }
}
