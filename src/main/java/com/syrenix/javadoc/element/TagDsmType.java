/*
 * Maps a Javadoc Tag to a DSM type: each attribute delegates to one Tag method, and SourcePosition
 * is added as a computed child. Attribute definitions that pass 1 as the third constructor
 * argument override getValues and return arrays of Tag references, while those passing 0 override
 * getValue and return one reference. A Tag element resolves to the element of the Doc that holds
 * it, built with the engine's docElement handler.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

/**
 * This class constitutes the SyreNix API for com.sun.javadoc.Tag interface.
 *
 */

public final class TagDsmType extends DocElementHandler {

  static final String tagTypeName = "Tag";

  // all the attributes and methods of com.sun.javadoc.Tag
  private AttributeDef[] attributes = { new AttributeDef(
      "firstSentenceTags", DSMTypeConstants.IDREF_TYPE, 1, "Tag") {
    @Override
    final Object[] getValues(Object element) {
      // Returns the inline tags of the first sentence only, whereas inlineTags below covers the
      // whole text.
      return ((Tag) element).firstSentenceTags();
    }
  }, new AttributeDef("holder", DSMTypeConstants.IDREF_TYPE, 0,
      "Doc") {
    @Override
    final Object getValue(Object element) {
      // Single reference to the Doc carrying the tag; the same holder is used by createElement.
      return ((Tag) element).holder();
    }
  }, new AttributeDef("inlineTags", DSMTypeConstants.IDREF_TYPE, 1,
      "Tag") {
    @Override
    final Object[] getValues(Object element) {
      return ((Tag) element).inlineTags();
    }
  }, new AttributeDef("kind", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((Tag) element).kind();
    }
  }, new AttributeDef("name", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((Tag) element).name();
    }
  }, new AttributeDef("text", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      return ((Tag) element).text();
    }
  }, new AttributeDef("toString", DSMTypeConstants.STRING_TYPE) {
    @Override
    final Object getValue(Object element) {
      // Whatever the Tag implementation's toString yields, exposed as a plain string.
      return ((Tag) element).toString();
    }
  } };

  // All the non-API fields
  private ComputedAttribute[] computedFields = { new ComputedAttribute(
      "SourcePosition", this) {
    @Override
    final Object[] computeValues(Object element) {
      SourcePosition position = ((Tag) element).position();
      // Null instead of an empty array when no position is available, matching the convention of
      // the other computed children.
      return position != null ? new Object[] { position } : null;
    }
  } };

  public TagDsmType(JavadocRootDsm root) {
    super(root);
  }

  /* full name of Javadoc element */
  public String getTypeName() {
    return "Tag";
  }

  @Override
  public DSMAttribute[] getAttributeGroups() {
    return attributes;
  }

  @Override
  public DSMChildType[] getAttributeTypes() {
    return computedFields;
  }

  // here we check and confirm the type of element contained in this area
  @Override
  boolean matches(Object element) {
    return element instanceof Tag;
  }

  // resolves the element of the Doc holding the tag
  @Override
  DSMElement createElement(Object element, JavadocDsm engine) {
    // The holder can be any Doc, so the general docElement handler is used rather than a
    // class-specific one.
    return engine.createElement(((Tag) element).holder(), engine.docElement);
  }

}
