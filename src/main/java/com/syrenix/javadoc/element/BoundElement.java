/*
 * An element for one value enumerated from a ValueBinding, whose parent is that owning binding
 * itself rather than an element rebuilt from a stored value.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElement;

/**
 * An element wrapping one of the values enumerated from a ValueBinding, which
 * stays its parent element.
 */
public final class BoundElement extends ValueBinding {

  private ValueBinding owner;

  public BoundElement(JavadocDsm context, Object value,
      DocElementHandler type, ValueBinding owner) {
    super(context, value, type);
    this.owner = owner;
  }

  @Override
  public void reset() {
    super.reset();
    owner = null;
  }

  @Override
  public int hashCode() {
    // Kept consistent with equals: the same value under two different owners gives distinct
    // elements.
    return 31 * value.hashCode() + owner.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BoundElement))
      return false;
    BoundElement another = (BoundElement) obj;
    // Values compare by identity, not equals, while owners compare with equals.
    return value == another.value &&
        (owner.equals(another.owner));
  }

  @Override
  public DSMElement getParent() {
    return owner;
  }
}
