package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ThrowsTag;

/**
 * This class constitutes the SyreNix API for com.sun.javadoc.ThrowsTag
 * interface.
 */
public final class ThrowsTagDsmType extends DocElementHandler {
  static final String throwsTagName = "ThrowsTag";

  // all the attributes and methods of com.sun.javadoc.ThrowsTag
  private AttributeDef[] attributes = { new AttributeDef("exception", DSMTypeConstants.IDREF_TYPE, 0,
      "ClassDoc") {
    @Override
    final Object getValue(Object element) {
      return ((ThrowsTag) element).exception();
    }
  }, new AttributeDef("exceptionComment", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((ThrowsTag) element).exceptionComment();
    }
  }, new AttributeDef("exceptionName", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((ThrowsTag) element).exceptionName();
    }
  }, new AttributeDef("exceptionType", DSMTypeConstants.IDREF_TYPE, 0,
      "Type") {
    @Override
    final Object getValue(Object element) {
      return ((ThrowsTag) element).exceptionType();
    }
  } };

  public ThrowsTagDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "ThrowsTag";
  }

  /* full names of all the inherited parent elements */
  @Override
  public DSMTypeRef[] getChildTypes() {
    // Inherits the Tag attributes under the name TagDsmType registers.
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
    return element instanceof ThrowsTag;
  }

}
