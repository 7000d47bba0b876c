/*
 * Describes the SerialFieldTag element type to the DSM: it names the type, lists Tag as its child
 * type, and exposes four attributes read straight from the tag. Each AttributeDef applies one tag
 * accessor to the wrapped object, and matches checks the object's class to accept it.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.SerialFieldTag;

public final class SerialFieldTagType extends DocElementHandler
{
  static final String serialFieldTagName = "SerialFieldTag";

  /**
   * Built once per handler; each anonymous subclass overrides getValue with a cast to
   * SerialFieldTag, which is valid because JavadocElement applies these definitions only to values
   * of this type.
   */
  private AttributeDef[]  attributes = new AttributeDef[] {
     new AttributeDef("description", DSMTypeConstants.STRING_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((SerialFieldTag) self).description();
      }
    },
     new AttributeDef("fieldName", DSMTypeConstants.STRING_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((SerialFieldTag) self).fieldName();
      }
    },
     new AttributeDef("fieldType", DSMTypeConstants.STRING_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((SerialFieldTag) self).fieldType();
      }
    },
     new AttributeDef("fieldTypeDoc", DSMTypeConstants.IDREF_TYPE, 0, ClassDocType.classDocName)
    {
      @Override
      final Object getValue(Object self) {
        // Declared as an IDREF to the ClassDoc type, so the returned class document is treated as
        // a reference to an element of that type and not as a string.
        return ((SerialFieldTag) self).fieldTypeDoc();
      }
    } };

  public SerialFieldTagType(JavadocRootDsm root)
  {
    super(root);
  }

  public String getTypeName()
  {
    return serialFieldTagName;
  }

  @Override
  public DSMTypeRef[] getChildTypes()
  {
    return new DSMTypeRef[] { new DSMTypeRef("Tag") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups()
  {
    // The same array is returned on each call, so callers share the definitions.
    return attributes;
  }

  @Override
  boolean matches(Object value)
  {
    // The instanceof test also rejects null.
    return (value instanceof SerialFieldTag);
  }
}
