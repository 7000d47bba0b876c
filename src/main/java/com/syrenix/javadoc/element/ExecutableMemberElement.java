/*
 * Defines the "ExecutableMemberDoc" element type shared by constructors and methods: attributes
 * for signature strings, modifier flags, thrown exceptions and tag arrays, plus Parameter and
 * TypeVariable child lists. Each entry casts the wrapped object to ExecutableMemberDoc and
 * delegates one call, except rawSignature, which goes through JavadocDsm.signatureOf. Whether type
 * parameters appear as an attribute or as children depends on the root's typeParamMode, which
 * JavadocRootDsm.initialize sets before it creates the element types. createElement takes the
 * containing class's element as the parent.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;

/** Represents the ExecutableMemberDoc element type.
 */
public final class ExecutableMemberElement extends DocElementHandler {
	/**
	 * Name returned by getTypeName.
	 */
	static final String typeName = "ExecutableMemberDoc";

	public ExecutableMemberElement(JavadocRootDsm dsm) {
		super(dsm);
		
		properties = new AttributeDef [] {
				new AttributeDef("flatSignature", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						// Uses unqualified parameter type names, so a method taking a String and
						// an int gives "(String, int)" where signature gives "(java.lang.String,
						// int)".
						return ((ExecutableMemberDoc)value).flatSignature();
					}
				},
		
				new AttributeDef("isNative", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						// Shared Boolean constants are returned, so no new wrapper is allocated
						// per call.
						return ((ExecutableMemberDoc)value).isNative() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				
				new AttributeDef("isSynchronized", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((ExecutableMemberDoc)value).isSynchronized() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},

				new AttributeDef("isVarArgs", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((ExecutableMemberDoc)value).isVarArgs() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				
				new AttributeDef("paramTags", DSMTypeConstants.IDREF_TYPE, 1, "ParamTag") {
					final Object [] getValues(Object value) {
						// Tags for ordinary parameters only; typeParamTags below holds those for
						// type parameters.
						return ((ExecutableMemberDoc)value).paramTags();
					}
				},
				
				new AttributeDef("rawSignature", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						// Computed by JavadocDsm.signatureOf rather than the doclet's own
						// signature(), which the next attribute exposes.
						return JavadocDsm.signatureOf((ExecutableMemberDoc)value);
					}
				},
				
				new AttributeDef("signature", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						return ((ExecutableMemberDoc)value).signature();
					}
				},
				
				new AttributeDef("thrownExceptions", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
					final Object [] getValues(Object value) {
						// Exceptions as ClassDoc references; thrownExceptionTypes below gives them
						// as Type, which also covers a thrown type variable.
						return ((ExecutableMemberDoc)value).thrownExceptions();
					}
				},
				
				new AttributeDef("thrownExceptionTypes", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
					final Object [] getValues(Object value) {
						return ((ExecutableMemberDoc)value).thrownExceptionTypes();
					}
				},
				
				new AttributeDef("throwsTags", DSMTypeConstants.IDREF_TYPE, 1, "ThrowsTag") {
					final Object [] getValues(Object value) {
						return ((ExecutableMemberDoc)value).throwsTags();
					}
				},
				
				new AttributeDef("typeParameters", DSMTypeConstants.IDREF_TYPE, 1, "TypeVariable") {
					// Type parameters are exposed either here, as an attribute, or as TypeVariable
					// children below; mode 0 enables this one and mode 1 the other. Changing one
					// check without the other exposes both or neither.
					final Object [] getValues(Object value) {
						return ((ExecutableMemberDoc)value).typeParameters();
					}
					
					// available only in type parameter mode 0
					public boolean isEnabled() {
						// Reads typeParamMode from the root on each call rather than caching it.
						return ExecutableMemberElement.this.root.typeParamMode == 0;
					}
				},

				new AttributeDef("typeParamTags", DSMTypeConstants.IDREF_TYPE, 1, "ParamTag") {
					final Object [] getValues(Object value) {
						return ((ExecutableMemberDoc)value).typeParamTags();
					}
				}
		};
		
		children = new ComputedAttribute [] {
				new ComputedAttribute("Parameter", this) {
					final Object [] computeValues(Object value) {
						// Each parameter becomes a Parameter child, in declaration order.
						return ((ExecutableMemberDoc) value).parameters();
					}
				},
				
				new ComputedAttribute("TypeVariable", this) {
					final Object [] computeValues(Object value) {
						return ((ExecutableMemberDoc) value).typeParameters();
					}

					// available only in type parameter mode 1
					public boolean isEnabled() {
						return ExecutableMemberElement.this.root.typeParamMode == 1;
					}
				}
		};
	}
	
	public String getTypeName() { return typeName; }
	
	public DSMTypeRef [] getChildTypes() {
		// Declares MemberDoc as the base type, so its attributes also apply here.
		return new DSMTypeRef [] { new DSMTypeRef("MemberDoc") };
	}
	
	public DSMAttribute [] getAttributeGroups() { return properties; }
	
	public DSMChildType [] getAttributeTypes() { return children; }

	@Override
	boolean matches(Object value) {
		return value instanceof ExecutableMemberDoc;
	}
	
	@Override
	DSMElement createElement(Object value, JavadocDsm source) {
		// Unlike DocElement there is no package fallback: the parent is always the element for the
		// containing class, created with the DSM's classDocElement type.
		return source.createElement(((ProgramElementDoc)value).containingClass(),
									source.classDocElement);
	}
	
	
	private AttributeDef [] properties;
	
	private ComputedAttribute [] children;
}
