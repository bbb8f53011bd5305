/*
 * Orders session nodes for the cache's sorted list: first by SessionItemOrder, and when that ties,
 * transactions come before any other session item.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.gui.transaction.viewers.lib.SessionItemOrder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.SessionItem;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

public final class NodeComparator implements Comparator {

  private static int compareNodes(final ModelNode o1, final ModelNode o2) {
    int result = SessionItemOrder.compare((SessionItem)o1, (SessionItem)o2);
    if (result != 0)
      return result;
    if (o1 instanceof Transaction) {
      if (o2 instanceof Transaction)
        return 0;
      return -1;
    }
    if (o2 instanceof Transaction)
      return 1;
    return 0;
  }

  public final int compare(final Object o1, final Object o2) {
    final ModelNode m1 = (ModelNode)o1;
    final ModelNode m2 = (ModelNode)o2;
    // Both arguments must be SessionItems, or the cast throws. Example: if SessionItemOrder gives
    // 0, m1 is a Transaction and m2 is not, the result is -1, so m1 sorts first.
    int result = SessionItemOrder.compare((SessionItem)m1, (SessionItem)m2);
    if (result != 0)
      return result;
    if (m1 instanceof Transaction) {
      if (m2 instanceof Transaction)
        return 0;
      return -1;
    }
    if (m2 instanceof Transaction)
      return 1;
    return 0;
  }
  
}
