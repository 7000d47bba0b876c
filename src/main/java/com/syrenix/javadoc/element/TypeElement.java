/*
 * Describes javadoc Type objects to the DSM as the element type "Type", whose attributes each call
 * one Type getter on the wrapped object. The as... attributes are references to more specific
 * element types, and the rest are strings or a boolean describing the type's name and array
 * dimension.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.Type;

/** Represents Type objects in javadoc documentation.
 */
public final class TypeElement extends DocElementHandler {	
	static final String typeName = "Type";

	public TypeElement(JavadocRootDsm root) {
		super(root);
		
		properties = new AttributeDef [] {
				new AttributeDef("asAnnotationTypeDoc", DSMTypeConstants.IDREF_TYPE, 0, "AnnotationTypeDoc") {
					final Object getValue(Object obj) {
						return ((Type)obj).asAnnotationTypeDoc();
					}
				},
		
				new AttributeDef("asClassDoc", DSMTypeConstants.IDREF_TYPE, 0, "ClassDoc") {
					final Object getValue(Object obj) {
						return ((Type)obj).asClassDoc();
					}
				},
				
				new AttributeDef("asParameterizedType", DSMTypeConstants.IDREF_TYPE, 0, "ParameterizedType") {
					final Object getValue(Object obj) {
						return ((Type)obj).asParameterizedType();
					}
				},
				
				new AttributeDef("asTypeVariable", DSMTypeConstants.IDREF_TYPE, 0, "TypeVariable") {
					final Object getValue(Object obj) {
						return ((Type)obj).asTypeVariable();
					}
				},
				
				new AttributeDef("asWildcardType", DSMTypeConstants.IDREF_TYPE, 0, "WildcardType") {
					final Object getValue(Object obj) {
						return ((Type)obj).asWildcardType();
					}
				},
				
				new AttributeDef("dimension", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object obj) {
						return ((Type)obj).dimension();
					}
				},
				
				new AttributeDef("isPrimitive", DSMTypeConstants.BOOLEAN_TYPE) {
					// Boxed to a Boolean because attribute values are returned as Object.
					final Object getValue(Object obj) {
						return ((Type)obj).isPrimitive()
								? Boolean.TRUE : Boolean.FALSE;
					}
				},
				
				new AttributeDef("qualifiedTypeName", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object obj) {
						return ((Type)obj).qualifiedTypeName();
					}
				},
				
				new AttributeDef("simpleTypeName", DSMTypeConstants.STRING_TYPE) {
					// For a nested class Outer.Inner this gives "Inner", whereas typeName gives
					// "Outer.Inner".
					final Object getValue(Object obj) {
						return ((Type)obj).simpleTypeName();
					}
				},
				
				new AttributeDef("toString", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object obj) {
						return ((Type)obj).toString();
					}
				},
				
				new AttributeDef("typeName", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object obj) {
						return ((Type)obj).typeName();
					}
				}
		};
	}

	public String getTypeName() { return typeName; }
	
	public DSMAttribute [] getAttributeGroups() { return properties; }

	/**
	 * ClassDoc and the other javadoc type interfaces extend Type, so this also accepts them.
	 */
	@Override
	boolean matches(Object value) {
		return value instanceof Type;
	}
	
	private AttributeDef [] properties;
}
