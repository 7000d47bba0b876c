package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMChildType;

/**
 * Base for the computed (non-API) attributes of a DSM type; subclasses compute
 * the values from a Javadoc element.
 * 
 */
public abstract class ComputedAttribute implements DSMChildType {
  private String name;

  /**
   * Handler of the DSM type that declares this attribute.
   */
  DocElementHandler owner;

  ComputedAttribute(String name, DocElementHandler owner) {
    this.name = name;
    this.owner = owner;
  }

  public String getChildName() {
    return name;
  }

  /**
   * This single attribute as a one-element array.
   */
  public Object[] getParameters() {
    return new Object[] { this };
  }

  // the following methods return default values
  public String getId() {
    return null;
  }

  public Object getValue() {
    return null;
  }

  public int getLength() {
    return 0;
  }

  public boolean isChildDefined() {
    return true;
  }

  /**
   * Returns the values for the element, or null when there are none.
   */
  abstract Object[] computeValues(Object element);
}
