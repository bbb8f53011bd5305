package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.model.TimedModelNode;

import java.util.Date;

/**
 * Orders timed nodes by start time; a node without a start time comes first.
 */
public final class TransactionOrder {

  public static int compare(final TimedModelNode o1, final TimedModelNode o2) {
    final Date d1 = o1.getStartTime();
    final Date d2 = o2.getStartTime();
    // Two missing start times are equal; one missing sorts before any date.
    if (d1 == null || d2 == null)
      return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
    return d1.compareTo(d2);
  }
}
