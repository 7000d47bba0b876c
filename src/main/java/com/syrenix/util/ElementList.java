package com.syrenix.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * A growable list of objects whose storage array can be read directly.
 */
public class ElementList extends Vector
{
  /**
   * A shared empty list; it must not be changed.
   */
  public static final ElementList EMPTY = new ElementList(0);

  public ElementList() {
  }

  public ElementList(int capacity) {
    super(capacity);
  }

  /**
   * The storage array itself; only the first size() entries are elements.
   */
  public Object[] getArray() {
    return elementData;
  }

  /**
   * Sorts the elements by their natural order.
   */
  public void sort() {
    Arrays.sort(elementData, 0, elementCount);
    modCount++;
  }

  /**
   * Cuts the storage down to the elements.
   */
  public void trim() {
    trimToSize();
  }
}
