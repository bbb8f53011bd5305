package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept in comparator order by addSorted and removeSorted.
 */
public final class SortedArrayList extends ArrayList {
  private final Comparator comparator;

  public SortedArrayList(Comparator comparator) {
    this.comparator = comparator;
  }

  /**
   * Inserts after any equal elements and returns the index.
   */
  public final int addSorted(Object o) {
    int lo = 0;
    int hi = size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      // "<= 0" steps past elements that compare equal, so equal elements stay in the order they
      // were added.
      if (comparator.compare(get(mid), o) <= 0) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    add(lo, o);
    return lo;
  }

  /**
   * Removes this very instance from its run of equal elements; returns its former index or -1.
   */
  public final int removeSorted(Object o) {
    int lo = 0;
    int hi = size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      // "< 0" stops at the first element of the run of equals. The scan below then looks for this
      // exact instance, so an equal but different object is kept.
      if (comparator.compare(get(mid), o) < 0) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    // Finds the element only while the list is still in comparator order.
    for (int i = lo; i < size() && comparator.compare(get(i), o) == 0; i++) {
      if (get(i) == o) {
        remove(i);
        return i;
      }
    }
    return -1;
  }
}
