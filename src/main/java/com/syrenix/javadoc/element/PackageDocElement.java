/*
 * Describes javadoc PackageDoc objects to the DSM: a set of reference attributes listing the
 * package's classes by kind, and two computed child lists for its classes and annotations. The
 * attribute and child arrays are built once in the constructor and handed out by
 * getAttributeGroups and getAttributeTypes.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.PackageDoc;

/** Represents PackageDoc objects in javadoc documentation.
 */
public final class PackageDocElement extends DocElementHandler {
	static final String typeName = "PackageDoc";

	public PackageDocElement(JavadocRootDsm dsm) {
		super(dsm);
		
		properties = new AttributeDef [] {
				new AttributeDef("allClasses", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						// Passing false asks javadoc for every class in the package without the
						// access filtering that the no-argument allClasses() applies, so this list
						// can be longer than the ClassDoc child list below.
						return ((PackageDoc)value).allClasses(false);
					}
				},
				
				new AttributeDef("annotationTypes", DSMTypeConstants.IDREF_TYPE, 1, "AnnotationTypeDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).annotationTypes();
					}
				},
				
				new AttributeDef("enums", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).enums();
					}
				},
				
				new AttributeDef("errors", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).errors();
					}
				},
				
				new AttributeDef("exceptions", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).exceptions();
					}
				},
				
				new AttributeDef("interfaces", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).interfaces();
					}
				},
				
				new AttributeDef("ordinaryClasses", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						return ((PackageDoc)value).ordinaryClasses();
					}
				}
		};
		
		// Unlike the attributes above, these lists are computed per package value, and the
		// ClassDoc list uses the filtered allClasses().
		children = new ComputedAttribute [] {
				new ComputedAttribute("ClassDoc", this) {
					final Object [] computeValues(Object value) {
						return ((PackageDoc) value).allClasses();
					}
				},
				
				new ComputedAttribute("AnnotationDesc", this) {
					final Object [] computeValues(Object value) {
						return ((PackageDoc) value).annotations();
					}
				}
		};
	}
	
	public String getTypeName() { return typeName; }
	
	/**
	 * A new one-entry array is built on each call, naming the general Doc element type.
	 */
	public DSMTypeRef [] getChildTypes() {
		return new DSMTypeRef [] { new DSMTypeRef(DocElement.typeName) };
	}
	
	public DSMAttribute [] getAttributeGroups() { return properties; }
	
	public DSMChildType [] getAttributeTypes() { return children; }

	@Override
	boolean matches(Object value) {
		return value instanceof PackageDoc;
	}
	
	/**
	 * Whatever package is passed, the result is the data source's root element, replacing the base
	 * handler's null.
	 */
	@Override
	DSMElement createElement(Object value, JavadocDsm source) {
		return source.rootElement;
	}
	
	private AttributeDef [] properties;
	
	private ComputedAttribute [] children;
}
