package com.syrenix.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * Sorts a list by keys that run parallel to it, compared with compareItems.
 */
public abstract class VectorSorter
{
  public abstract int compareItems(Object key1, Object key2);

  /**
   * Reorders the list and the keys together, so that keys[i] still belongs to the i-th element,
   * in ascending order of the keys (descending with reverse). Equal keys keep their order.
   */
  public void sortParallel(Vector list, final Object[] keys, final boolean reverse) {
    int n = list.size();
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = Integer.valueOf(i);
    }
    Arrays.sort(order, (a, b) -> {
      int c = compareItems(keys[a.intValue()], keys[b.intValue()]);
      return reverse ? -c : c;
    });
    Object[] items = list.toArray();
    Object[] oldKeys = keys.clone();
    for (int i = 0; i < n; i++) {
      int j = order[i].intValue();
      list.set(i, items[j]);
      keys[i] = oldKeys[j];
    }
  }
}
