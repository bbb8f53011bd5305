package com.xk72.charles.model;

import java.util.Comparator;

/**
 * Orders nodes by their names, ignoring case.
 */
public final class NodeNameComparator implements Comparator {

  public final int compare(final Object o1, final Object o2) {
    // Compares toString text: the name for path and host nodes, the URL text for a transaction. A
    // null element throws.
    return o1.toString().compareToIgnoreCase(o2.toString());
  }
}
