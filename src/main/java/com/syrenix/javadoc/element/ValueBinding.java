package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElement;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An element binding a value together with a second value whose element is its
 * parent element.
 */
public class ValueBinding extends JavadocElement {

  /**
   * Its element, built with parentType, is the parent of this binding.
   */
  private Object parentValue;

  private DocElementHandler parentType;

  public ValueBinding(JavadocDsm context, Object value, DocElementHandler type,
      Object parentValue, DocElementHandler parentType) {
    this.context = context;
    this.value = value;
    this.type = type;
    this.parentValue = parentValue;
    this.parentType = parentType;
  }

  /**
   * Leaves parentValue and parentType unset. BoundElement, which uses this constructor, overrides
   * getParentElement, hashCode and equals.
   */
  protected ValueBinding(JavadocDsm context, Object value, DocElementHandler type) {
    this.context = context;
    this.value = value;
    this.type = type;
  }

  @Override
  public void reset() {
    context = null;
    type = null;
    value = null;
    parentValue = null;
    parentType = null;
  }

  @Override
  public int hashCode() {
    return 31 * value.hashCode() + parentValue.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ValueBinding))
      return false;
    ValueBinding another = (ValueBinding) obj;
    // Both values are compared by identity, not by equals.
    return value == another.value && (parentValue == another.parentValue);
  }

  @Override
  public final Object getId() {
    // The binding itself is key and source, so lookups depend on equals and hashCode above.
    return this;
  }

  @Override
  public final Object getKey() {
    return this;
  }

  @Override
  public DSMElement getParent() {
    return context.createElement(parentValue, parentType);
  }

  /**
   * protected method from JavadocElement class
   * 
   * @see JavadocElement#enumerateElements(Object[], DocElementHandler)
   */
  @Override
  protected final Enumeration enumerateElements(final Object[] values,
      final DocElementHandler handler) {
    // Wraps each value as a BoundElement with this binding as parent. Ends after values.length
    // elements; an empty array yields none.
    return new Enumeration() {
      private int index = 0;

      private int length = values.length;

      public boolean hasMoreElements() {
        return index < length;
      }

      public Object nextElement() {
        if (index >= length)
          throw new NoSuchElementException();
        return new BoundElement(context, values[index++], handler,
            ValueBinding.this);
      }
    };
  }

}
