/*
 * Exposes the default value of an AnnotationTypeElementDoc to the DSM engine in one of two forms,
 * chosen by root.typeParamMode. In mode 0 it is the single-valued reference attribute
 * "defaultValue"; in mode 1 it is the computed child "AnnotationValue"; for any other mode neither
 * is defined. Elements of this type resolve to the element of their containing class.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.AnnotationTypeElementDoc;
import com.sun.javadoc.AnnotationValue;
import com.sun.javadoc.ProgramElementDoc;

/**
 * This class constitutes the SyreNix API for
 * com.sun.javadoc.AnnotationTypeElementDoc interface.
 */
public final class AnnotationTypeElementDsmType extends DocElementHandler {
  static final String annotationTypeElementDocName = "AnnotationTypeElementDoc";

  /** all the attributes and methods of AnnotationTypeElementDoc*/
  private AttributeDef[] attributes = { new AttributeDef("defaultValue", DSMTypeConstants.IDREF_TYPE, 0,
      "AnnotationValue") {
    // Defined only in mode 0, the counterpart of the computed child below, so both forms never
    // appear together.
    @Override
    public boolean isDefined() {
      return root.typeParamMode == 0;
    }

    @Override
    final Object getValue(Object element) {
      return ((AnnotationTypeElementDoc) element).defaultValue();
    }
  } };

  private ComputedAttribute[] computedFields = { new ComputedAttribute("AnnotationValue", this) {
    @Override
    public boolean isChildDefined() {
      // Defined only in mode 1, so the default value is reached either as this child or as the
      // defaultValue attribute.
      return root.typeParamMode == 1;
    }

    @Override
    final Object[] computeValues(Object element) {
      AnnotationValue value = ((AnnotationTypeElementDoc) element)
          .defaultValue();
      // Returns null rather than an empty array when the element declares no default, for example
      // an annotation member written without a default clause.
      return value != null ? new Object[] { value } : null;
    }
  } };

  public AnnotationTypeElementDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "AnnotationTypeElementDoc";
  }

  /* full names of all the inherited parent elements */
  @Override
  public DSMTypeRef[] getChildTypes() {
    // A one-entry list naming MethodDoc.
    return new DSMTypeRef[] { new DSMTypeRef("MethodDoc") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups() {
    return attributes;
  }

  @Override
  public DSMChildType[] getAttributeTypes() {
    return computedFields;
  }

  @Override
  boolean matches(Object element) {
    return element instanceof AnnotationTypeElementDoc;
  }

  // fetch from AnnotationTypeElementDoc to ClassDocDsmtype object
  @Override
  DSMElement createElement(Object element, JavadocDsm engine) {
    // The cast holds because AnnotationTypeElementDoc extends ProgramElementDoc in the Javadoc
    // API; the class element is built with the engine's classDocElement handler.
    return engine.createElement(((ProgramElementDoc) element)
        .containingClass(), engine.classDocElement);
  }

}
