/*
 * Presents a javadoc object as a read-only DSM element, together with the DocElementHandler that
 * describes its kind and the JavadocDsm that owns it. Attribute reads are forwarded to
 * AttributeDef instances applied to the wrapped value. Writes return null and removals throw.
 * Navigation walks up the chain through getParent, and findElements builds child enumerations from
 * a ComputedAttribute. Instances are pooled: init fills them and reset empties them before they
 * are released.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.BasicDSMAttr;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class JavadocElement implements DSMElement
{
  /**
   * Owning data source, used to create the elements that navigation and enumeration produce.
   */
  JavadocDsm                 context;
  protected DocElementHandler type;
  /**
   * The wrapped javadoc object; it serves as both id and key, and it is the argument passed to
   * every AttributeDef.
   */
  Object                     value;

  void init(JavadocDsm context, Object value, DocElementHandler type)
  {
    this.context = context;
    this.value = value;
    this.type = type;
  }

  /**
   * Clears all three fields before release so that a pooled instance keeps no references to the
   * old document; it must not be used again until init is called.
   */
  public void reset()
  {
    this.context = null;
    this.type = null;
    this.value = null;
    JavadocDsm.elementPool.release(this);
  }

  public final DSM getDSM()
  {
    return context;
  }

  public Object getId()
  {
    return value;
  }

  public Object getKey()
  {
    return value;
  }

  public final String getName()
  {
    return type.getTypeName();
  }

  public final void setElementType(DSMElementType type)
  {
    this.type = (DocElementHandler) type;
  }

  public final DSMElementType getElementType()
  {
    return type;
  }

  /**
   * Returns null both when attrDef is null and when the value is absent. For example, an array
   * attribute whose getValues yields an empty array gives null here, just as hasAttribute gives
   * false.
   */
  public final DSMAttr getAttribute(String attrName, DSMAttribute attrDef)
  {
    if (attrDef != null) {
      AttributeDef def = (AttributeDef) attrDef;
      // flag bit 1: the attribute holds an array of values
      if ((def.flags & 1) != 0) {
        Object[] values = def.getValues(value);
        if (values != null && values.length > 0) {
          return new BasicDSMAttr(attrName, values);
        }
      }
      else {
        Object rval = def.getValue(value);
        if (rval != null) {
          return new BasicDSMAttr(attrName, rval);
        }
      }
    }
    return null;
  }

  public final boolean hasAttribute(String attrName, DSMAttribute attrDef)
  {
    if (attrDef == null) {
      return false;
    }
    AttributeDef def = (AttributeDef) attrDef;
    if ((def.flags & 1) != 0) {
      Object[] values = def.getValues(value);
      return (values != null && values.length > 0);
    }
    else {
      return (def.getValue(value) != null);
    }
  }

  /**
   * Attributes come from the javadoc model, so this element type rejects any removal with an error
   * naming the attribute and the type.
   */
  public final boolean removeAttribute(String name, DSMAttribute attrDef)
      throws DSMException
  {
    throw new DSMException(Messages.format(
      "Cannot remove attribute '%1%'.\nRemoving of attributes is not supported "
          + "for '%2%' element type!", name, type.getDisplayName()));
  }

  public final Object getAttributeValue(String name, DSMAttribute attrDef)
  {
    return (attrDef != null) ? ((AttributeDef) attrDef).getValue(value) : null;
  }

  public final Object[] getAttributeValues(String name, DSMAttribute attrDef)
  {
    return (attrDef != null) ? ((AttributeDef) attrDef).getValues(value) : null;
  }

  public final Object getAttributeData(String name, DSMAttribute attrDef)
  {
    return (attrDef != null) ? ((AttributeDef) attrDef).getRawValue(value)
        : null;
  }

  /**
   * Writes are ignored, and null is returned in place of a previous value.
   */
  public final Object setAttributeValue(String name, DSMAttribute attrDef,
                                        Object val) throws DSMException
  {
    return null;
  }

  public final Enumeration getAttributeEnumeration()
  {
    return ArrayUtil.EMPTY_ENUMERATION;
  }

  /**
   * Built by the handler from the same value and context; the loops below stop when this returns
   * null.
   */
  public DSMElement getParent()
  {
    return type.createElement(value, context);
  }

  /**
   * Walks up the ancestors and returns the nearest one whose value the requested handler accepts,
   * or null if none matches.
   */
  public final DSMElement getChildOfType(GOMElementType elemType)
  {

    DocElementHandler type = (DocElementHandler) elemType.getDSMElementType();
    JavadocElement parent = (JavadocElement) getParent();
    while (parent != null) {
      if (type.matches(parent.value)) {
        break;
      }
      parent = (JavadocElement) parent.getParent();
    }
    return parent;
  }

  /**
   * For each ancestor in turn, every type is tested from last to first; the first ancestor
   * matching any of them is returned, so the order within the array does not change the result.
   */
  public final DSMElement getFirstChildOfTypes(GOMElementType[] types)
  {
    int count = types.length;
    JavadocElement parent = (JavadocElement) getParent();
    while (parent != null) {
      int i = count;
      while (--i >= 0) {
        DocElementHandler type = (DocElementHandler) types[i]
            .getDSMElementType();
        if (type.matches(parent.value)) {
          return parent;
        }
      }
      parent = (JavadocElement) parent.getParent();
    }
    return null;
  }

  public final Enumeration findElements(Object[] path, GOMElementType elemType)
  {
    // path[0] must be a ComputedAttribute, and it applies only when its owner handler accepts this
    // element's value; otherwise, or when it computes no values, an empty enumeration is returned.
    ComputedAttribute attr = (ComputedAttribute) path[0];
    if (attr.owner.matches(value)) {
      Object[] values = attr.computeValues(value);
      if (values != null && values.length > 0) {
        DocElementHandler handler = (DocElementHandler) elemType
            .getDSMElementType();
        // Container handlers turn each value into an element of their own, while other handlers
        // get a ValueBinding that also keeps this element's value and type.
        if (handler.isElementContainer()) {
          return enumerateValues(values, handler);
        }
        else {
          return enumerateElements(values, handler);
        }
      }
    }
    return ArrayUtil.EMPTY_ENUMERATION;
  }

  /**
   * Elements are created lazily, one per nextElement call, from the array captured here; calling
   * past the end throws NoSuchElementException.
   */
  private Enumeration enumerateValues(final Object[] values,
                                      final DocElementHandler type)
  {
    return new Enumeration() {
      private int index  = 0;
      private int length = values.length;

      public boolean hasMoreElements()
      {
        return index < length;
      }

      public Object nextElement()
      {
        if (index >= length) {
          throw new NoSuchElementException();
        }
        return context.createElement(values[index++], type);
      }
    };
  }

  protected Enumeration enumerateElements(final Object[] values,
                                          final DocElementHandler type)
  {
    return new Enumeration() {
      private int index  = 0;
      private int length = values.length;

      public boolean hasMoreElements()
      {
        return index < length;
      }

      public Object nextElement()
      {
        if (index >= length) {
          throw new NoSuchElementException();
        }
        // Each binding records the child value and handler along with the parent value and
        // handler, so the child can be traced back to the element that produced it.
        return new ValueBinding(context, values[index++], type, value,
                                JavadocElement.this.type);
      }
    };
  }

  /**
   * The tree is reached through findElements and not through direct children, so every child query
   * is empty or zero.
   */
  public Enumeration getChildren() throws DSMException
  {
    return ArrayUtil.EMPTY_ENUMERATION;
  }

  public Enumeration getChildrenOfType(GOMElementType elemType)
      throws DSMException
  {
    return ArrayUtil.EMPTY_ENUMERATION;
  }

  public Enumeration getChildrenOfTypes(GOMElementType[] types)
      throws DSMException
  {
    return ArrayUtil.EMPTY_ENUMERATION;
  }

  public int getChildCount() throws DSMException
  {
    return 0;
  }

  public int countChildrenOfType(GOMElementType elemType) throws DSMException
  {
    return 0;
  }

  public int countChildrenOfTypes(GOMElementType[] types) throws DSMException
  {
    return 0;
  }

  public String getText()
  {
    return null;
  }

  public Object getValue() throws DSMException
  {
    return null;
  }

  public Object[] getValues() throws DSMException
  {
    return null;
  }

  public Object getContent() throws DSMException
  {
    return null;
  }

  public Object setValue(Object value) throws DSMException
  {
    return null;
  }
}
