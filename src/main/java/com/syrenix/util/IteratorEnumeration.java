/*
 * Adapts an Iterator to the Enumeration interface by passing each call straight through, so
 * nextElement past the end throws whatever the iterator throws.
 */
package com.syrenix.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration over the items of an iterator.
 */
public final class IteratorEnumeration
  implements Enumeration
{
  private final Iterator iterator;

  public IteratorEnumeration(Iterator iterator)
  {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return this.iterator.hasNext();
  }

  public Object nextElement() {
    return this.iterator.next();
  }
}
