package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.WildcardType;

/**
 * This class constitutes the SyreNix API for com.sun.javadoc.WildcardType
 * interface.
 */
public final class WildcardTypeDsmType extends DocElementHandler {

  static final String wildcardTypeName = "WildcardType";

  /**
   * Both are multi-valued Type attributes. For "? extends Number", extendsBounds holds Number and
   * superBounds is empty.
   */
  private AttributeDef[] attributes = {
      new AttributeDef("extendsBounds", DSMTypeConstants.IDREF_TYPE, 1,
          "Type") {
        @Override
        final Object[] getValues(Object element) {
          return ((WildcardType) element).extendsBounds();
        }
      },
      new AttributeDef("superBounds", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
        @Override
        final Object[] getValues(Object element) {
          return ((WildcardType) element).superBounds();
        }
      } };

  public WildcardTypeDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "WildcardType";
  }

  /* full names of all the inherited parent elements */
  @Override
  public DSMTypeRef[] getChildTypes() {
    // Inherits the Type attributes under the name that type registers.
    return new DSMTypeRef[] { new DSMTypeRef("Type") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups() {
    return attributes;
  }

  // here we check and confirm the type of element contained in this area
  @Override
  boolean matches(Object element) {
    // Only wildcard types match. Other Type elements are handled by their own handlers.
    return element instanceof WildcardType;
  }

}
