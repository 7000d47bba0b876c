package com.syrenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration over the items of another enumeration that accept lets through. Items are
 * tested one ahead, as they are reached.
 */
public abstract class FilterEnumeration
  implements Enumeration
{
  private final Enumeration input;

  private Object next;

  private boolean hasNext = false;

  public FilterEnumeration(Enumeration input)
  {
    this.input = input;
  }

  public abstract boolean accept(Object item);

  public boolean hasMoreElements() {
    while (!this.hasNext && this.input.hasMoreElements()) {
      Object item = this.input.nextElement();
      if (accept(item)) {
        this.next = item;
        this.hasNext = true;
      }
    }
    return this.hasNext;
  }

  public Object nextElement() {
    if (!hasMoreElements()) {
      throw new NoSuchElementException();
    }
    this.hasNext = false;
    Object item = this.next;
    this.next = null;
    return item;
  }
}
