/*
 * Base for sort keys that order an ElementList. Subclasses compute a key per element in evaluate
 * and compare keys in compareKeys. sort installs a precomputed key map so that compare, as a
 * Comparator, can look each element's key up. When reversed is set, sort also removes neighbours
 * with equal keys.
 */
package com.syrenix.expression;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateComponent;
import com.syrenix.data.ElementType;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ElementList;
import com.syrenix.util.ObjectMap;

import java.util.Comparator;

public abstract class AbstractSorter
    implements Cloneable, Comparator {

  protected boolean reversed = false;

  public boolean isReversed() {
    return reversed;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Equality looks only at the reversed flag.
   */
  public boolean equals(Object obj) {
    if (reversed != ((AbstractSorter) obj).reversed)
      return false;
    return true;
  }

  /**
   * Set only for the duration of sort, and compare needs it, so this comparator works only while
   * sort is running.
   */
  private ObjectMap keys;

  public final int compare(Object o1, Object o2) {
    return compareKeys(keys.get(o1), keys.get(o2));
  }

  final void sort(ElementList lst, ObjectMap keys) {
    this.keys = keys;
    lst.sort(this);
    this.keys = null;

    // Example with sorted keys 1, 2, 2, 3: scanning back from 3, the later 2 equals the earlier
    // one and is removed, which leaves 1, 2, 3.
    if (reversed && lst.size() > 1) {

      // drop items whose key equals the key of the following item
      int n = lst.size() - 1;

      Object lastKey = keys.get(lst.get(n));

      do {
        n--;

        Object key = keys.get(lst.get(n));

        if (compareKeys(key, lastKey) == 0)
          lst.remove(n + 1);
        else
          lastKey = key;
      } while (n > 0);
    }
  }

  public abstract AttributeKey createSorter();

  public abstract Ordering getKey();

  public abstract void write(TemplateImpl doc,
                             ElementType elemType,
                             TemplateComponent annotation,
                             boolean allowAppend)
      throws GeneratorException;

  abstract Object evaluate(GeneratorContext context,
                           TemplateComponent vw)
      throws GeneratorException, DSMException;

  abstract int compareKeys(Object k1, Object k2);
}
