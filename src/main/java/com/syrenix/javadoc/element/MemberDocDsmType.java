package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * 
 * This class constitutes the SyreNix API for com.sun.javadoc.MemberDoc
 * interface.
 */
public final class MemberDocDsmType extends DocElementHandler {
  static final String memberDocName = "MemberDoc";

  // all the attributes and methods of com.sun.javadoc.MemberDoc
  private AttributeDef[] attributes = { new AttributeDef("isSynthetic",
      DSMTypeConstants.BOOLEAN_TYPE) {
    @Override
    final Object getValue(Object element) {
      // Wrapped in Boolean constants so the value is always a Boolean object.
      return ((MemberDoc) element).isSynthetic() ? Boolean.TRUE : Boolean.FALSE;
    }
  } };

  public MemberDocDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "MemberDoc";
  }

  /* full names of all the inherited parent elements */
  @Override
  public DSMTypeRef[] getChildTypes() {
    // Inherits the ProgramElementDoc attributes. The name must match that type's registered name.
    return new DSMTypeRef[] { new DSMTypeRef("ProgramElementDoc") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups() {
    return attributes;
  }

  // here we check and confirm the type of element contained in this area
  @Override
  boolean matches(Object element) {
    return element instanceof MemberDoc;
  }

  // fetch from ProgramElementDoc to containingClass Dsmtype object
  @Override
  DSMElement createElement(Object element, JavadocDsm engine) {
    // The parent of a member is its containing class, built with the classDocElement handler. The
    // cast holds because MemberDoc extends ProgramElementDoc.
    return engine.createElement(((ProgramElementDoc) element)
        .containingClass(), engine.classDocElement);
  }

}
