/*
 * Walks a session depth first through ModelVisitor and keeps each Transaction it meets, passing
 * over hosts, folders and other nodes. collect appends, so calling it twice lists transactions
 * twice.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gathers every Transaction under a session.
 */
public final class SessionTransactions extends ModelVisitor {
  private final List transactions = new ArrayList();

  public final void collect(final Session session) {
    traverse(session);
  }

  @Override
  protected final void visit(final ModelNode node) {
    if (node instanceof Transaction)
      transactions.add(node);
  }

  public final List getTransactions() {
    // The live list, not a copy.
    return transactions;
  }

  /**
   * Every Transaction under the session, in start-time order.
   */
  public static List sorted(final Session session) {
    final SessionTransactions sessionTransactions = new SessionTransactions();
    sessionTransactions.collect(session);
    // The sort works in place, so the list returned is the collector's own.
    Collections.sort(sessionTransactions.transactions, new TransactionStartTimeComparator());
    return sessionTransactions.transactions;
  }
}
