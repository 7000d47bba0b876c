/*
 * Enumeration that yields one value exactly once; reset re-arms it with a new value so the same
 * instance can be reused.
 */
package com.syrenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class OneShotEnumeration
  implements Enumeration
{
  private Object value;

  private boolean pending;

  public OneShotEnumeration(Object value)
  {
    this.value = value;

    this.pending = true;
  }

  public void reset(Object value) {
    this.value = value;

    this.pending = true;
  }

  public boolean hasMoreElements() {
    return this.pending;
  }

  /**
   * A second call without reset throws; a null value is returned like any other.
   */
  public Object nextElement() {
    if (!this.pending) {
      throw new NoSuchElementException();
    }

    this.pending = false;

    return this.value;
  }
}
