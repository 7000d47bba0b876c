package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMComputedAttribute;

/**
 * Base for the computed (non-API) attributes of a DSM type; subclasses compute
 * the values from a Javadoc element.
 * 
 */
public abstract class ComputedAttribute implements DSMComputedAttribute {
  private String name;

  /**
   * Handler of the DSM type that declares this attribute.
   */
  DocElementHandler owner;

  ComputedAttribute(String name, DocElementHandler owner) {
    this.name = name;
    this.owner = owner;
  }

  public String getName() {
    return name;
  }

  /**
   * This single attribute as a one-element array.
   */
  public Object[] asArray() {
    return new Object[] { this };
  }

  // the following methods return default values
  public String getDescription() {
    return null;
  }

  public Object getData() {
    return null;
  }

  public int getFlags() {
    return 0;
  }

  public boolean isEnabled() {
    return true;
  }

  /**
   * Returns the values for the element, or null when there are none.
   */
  abstract Object[] computeValues(Object element);
}
