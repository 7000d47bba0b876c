package com.syrenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration over the first count items of an array (all of them by default).
 */
public final class ArrayEnumeration
  implements Enumeration
{
  private final Object[] items;

  private final int count;

  private int index = 0;

  public ArrayEnumeration(Object[] items)
  {
    this(items, items.length);
  }

  public ArrayEnumeration(Object[] items, int count)
  {
    this.items = items;
    this.count = count;
  }

  public boolean hasMoreElements() {
    return this.index < this.count;
  }

  public Object nextElement() {
    if (this.index >= this.count) {
      throw new NoSuchElementException();
    }
    return this.items[this.index++];
  }
}
