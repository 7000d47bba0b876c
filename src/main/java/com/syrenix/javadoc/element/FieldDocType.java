/*
 * Describes how a javadoc FieldDoc appears as a DSM element: attribute definitions read constant,
 * modifier, serial-tag and type data from the FieldDoc, and one navigator yields its type. The
 * shared root's typeParamMode chooses on each call whether the type appears as an attribute or as
 * a Type child. createElement supplies the parent, which is the containing class. An ancestor walk
 * therefore goes from the field to its class, through any enclosing classes, then to the package.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * Element type that exposes a javadoc FieldDoc as a member element.
 */
public final class FieldDocType extends DocElementHandler
{
  /**
   * ClassDocType refers to field elements by this name in allFields, enumConstants and
   * serializableFields and in its field navigator.
   */
  static final String          fieldDocName = "FieldDoc";

  private AttributeDef[]  attributes = new AttributeDef[] {
     new AttributeDef("constantValue", DSMTypeConstants.OBJECT_TYPE) {
      @Override
      final Object getValue(Object self) {
        // Null when the field is not a constant, which leaves the attribute absent. The expression
        // attribute below gives the same value as Java expression text.
        return ((FieldDoc) self).constantValue();
      }
    },
     new AttributeDef("constantValueExpression", DSMTypeConstants.STRING_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((FieldDoc) self).constantValueExpression();
      }
    },
     new AttributeDef("isTransient", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        // Never null, so this boolean attribute is always present.
        return ((FieldDoc) self).isTransient() ? Boolean.TRUE : Boolean.FALSE;
      }
    },
     new AttributeDef("isVolatile", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((FieldDoc) self).isVolatile() ? Boolean.TRUE : Boolean.FALSE;
      }
    },
     new AttributeDef("serialFieldTags", DSMTypeConstants.IDREF_TYPE, 1, SerialFieldTagType.serialFieldTagName) {
      @Override
      final Object[] getValues(Object self) {
        // A field with no serial field tags gives an empty or null array, and JavadocElement then
        // reports no attribute.
        return ((FieldDoc) self).serialFieldTags();
      }
    },
     new AttributeDef("type", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
      // The field type is this attribute when typeParamMode is 1 and the Type navigator below when
      // it is 0. Exactly one of the two applies.
      @Override
      public boolean isDefined() {
        return root.typeParamMode == 1;
      }

      @Override
      final Object getValue(Object self) {
        // A single value, not an array, in line with the 0 after the reference type name.
        return ((FieldDoc) self).type();
      }
    } };

  private ComputedAttribute[] navigators = new ComputedAttribute[] {
     new ComputedAttribute("Type", this) {
      @Override
      public boolean isChildDefined() {
        return root.typeParamMode == 0;
      }

      @Override
      final Object[] computeValues(Object self) {
        // The single type is wrapped in a one-element array because navigators always yield
        // arrays.
        return new Object[] { ((FieldDoc) self).type() };
      }
    } };

  public FieldDocType(JavadocRootDsm root)
  {
    super(root);
  }

  public String getTypeName()
  {
    return fieldDocName;
  }

  @Override
  public DSMTypeRef[] getChildTypes()
  {
    return new DSMTypeRef[] { new DSMTypeRef(
                                         "MemberDoc") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups()
  {
    return attributes;
  }

  @Override
  public DSMChildType[] getAttributeTypes()
  {
    return navigators;
  }

  @Override
  boolean matches(Object value)
  {
    // Only FieldDoc values match, so the Type navigator above is followed only from a field.
    return (value instanceof FieldDoc);
  }

  /**
   * A field's parent element is always its containing class.
   */
  @Override
  DSMElement createElement(Object object, JavadocDsm context)
  {
    // Example: for a field of Outer.Inner this is the Inner element, whose own parent is then
    // Outer.
    return context.createElement(((ProgramElementDoc) object).containingClass(),
                                 context.classDocElement);
  }
}
