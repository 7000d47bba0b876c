/*
 * Exposes a javadoc AnnotationValue to the DSM as an element type named "AnnotationValue", with
 * attributes that each read the wrapped value through a typed getter. The raw value() is offered
 * as is and also split by its runtime class into typed references, so a template can follow a
 * class literal, enum constant, nested annotation or array without casting.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationValue;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.Type;

/** A DSM element type representing
 *  annotation values (AnnotationValue) in a program being documented.
 */
public final class AnnotationValueElement extends DocElementHandler {
	static final String typeName = "AnnotationValue";
	
	public AnnotationValueElement(JavadocRootDsm dsm) {
		super(dsm);
		
		properties = new AttributeDef [] {
				new AttributeDef("toString", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object obj) {
						return ((AnnotationValue)obj).toString();
					}
				},
				
				new AttributeDef("value", DSMTypeConstants.OBJECT_TYPE) {
					final Object getValue(Object obj) {
						return ((AnnotationValue)obj).value();
					}
				},

				new AttributeDef("valueAsType", DSMTypeConstants.IDREF_TYPE, 0, TypeElement.typeName) {
					final Object getValue(Object obj) {
						// For an enum constant the value is a FieldDoc, so this yields null and
						// valueAsField yields the constant instead.
						Object value = ((AnnotationValue)obj).value();
						return value instanceof Type
							? value : null;
					}
				},
				
				new AttributeDef("valueAsField", DSMTypeConstants.IDREF_TYPE, 0, "FieldDoc") {
					final Object getValue(Object obj) {
						Object value = ((AnnotationValue)obj).value();
						return value instanceof FieldDoc
							? value : null;
					}
				},
				
				new AttributeDef("valueAsAnnotation", DSMTypeConstants.IDREF_TYPE, 0, "AnnotationDesc") {
					final Object getValue(Object obj) {
						Object value = ((AnnotationValue)obj).value();
						return value instanceof AnnotationDesc
							? value : null;
					}
				},
				
				new AttributeDef("valueAsAnnotationValues", DSMTypeConstants.IDREF_TYPE, 1, typeName) {
					final Object [] getValues(Object obj) {
						Object value = ((AnnotationValue)obj).value();
						return (value instanceof AnnotationValue[] )
							? (Object [])value : null;
					}
				}
		};
	}

	public String getTypeName() { return typeName; }
	
	public DSMAttribute[] getAttributeGroups() { return properties; }

	@Override
	boolean matches(Object value) {
		return value instanceof AnnotationValue;
	}

	/**
	 * Annotation values are leaves, so this overrides the base handler's true.
	 */
	@Override
	public boolean isElementContainer() { return false; }
	
	private AttributeDef [] properties;
}
