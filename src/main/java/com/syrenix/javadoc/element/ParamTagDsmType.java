package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ParamTag;

/**
 * This class constitutes the SyreNix API for com.sun.javadoc.ParamTag
 * interface.
 */
public final class ParamTagDsmType extends DocElementHandler {
  static final String paramTagName = "ParamTag";

  // all the attributes and methods of com.sun.javadoc.ParamTag
  private AttributeDef[] attributes = { new AttributeDef("isTypeParameter",
      DSMTypeConstants.BOOLEAN_TYPE) {
    @Override
    final Object getValue(Object element) {
      // Wrapped in Boolean constants so the value is always a Boolean object.
      return ((ParamTag) element).isTypeParameter() ? Boolean.TRUE
          : Boolean.FALSE;
    }
  }, new AttributeDef("parameterComment", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((ParamTag) element).parameterComment();
    }
  }, new AttributeDef("parameterName", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((ParamTag) element).parameterName();
    }
  } };

  public ParamTagDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "ParamTag";
  }

  /* full names of all the inherited parent elements */
  @Override
  public DSMTypeRef[] getChildTypes() {
    // Inherits the Tag attributes, such as holder and text, under the name TagDsmType registers.
    return new DSMTypeRef[] { new DSMTypeRef("Tag") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups() {
    return attributes;
  }

  // here we check and confirm the type of element contained in this area
  @Override
  boolean matches(Object element) {
    // Checked against the specific interface, so plain Tag elements are not matched here.
    return element instanceof ParamTag;
  }

}
