package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.model.SessionItem;

/**
 * The order of a session's sequence: by start time.
 */
public final class SessionItemOrder {

  public static int compare(final SessionItem o1, final SessionItem o2) {
    // Sessions and transactions sort by the same rule.
    return TransactionOrder.compare(o1, o2);
  }
}
