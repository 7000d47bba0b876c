/*
 * Defines the "Doc" element type: a table of attribute definitions that read properties off a
 * javadoc Doc, such as comment text, tag arrays, kind flags and name, plus two computed child
 * lists for tags and source position. Each anonymous AttributeDef casts the wrapped object to Doc
 * and delegates to a single javadoc call; single values come through getValue and arrays through
 * getValues. createElement finds the parent element: the containing class or package for a program
 * element, the DSM's root element for a package, and null for anything else. Both tables are built
 * once in the constructor and handed out as is by the getters.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SourcePosition;

/**
 * Base element type for all Doc objects; its attributes and children are inherited by every other
 * javadoc element type that declares Doc as its base.
 */
public final class DocElement extends DocElementHandler {
	/**
	 * Attribute table built once in the constructor; getAttributeGroups returns this same array,
	 * so callers share it.
	 */
	private AttributeDef [] properties;
	
	/**
	 * Computed child lists, returned directly by getAttributeTypes.
	 */
	private ComputedAttribute [] children;
	
	/**
	 * Other element types name this string to declare Doc as their base, as PackageDocElement does
	 * in getChildTypes.
	 */
	static final String typeName = "Doc";

	public DocElement(JavadocRootDsm dsm) {
		super(dsm);
		
		// Entries that pass 1 and a type name are reference lists and override getValues; the
		// others return one value through getValue.
		properties = new AttributeDef [] {
				new AttributeDef("commentText", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).commentText();
					}
				},
				
				new AttributeDef("firstSentenceTags", DSMTypeConstants.IDREF_TYPE, 1, "Tag") {
					final Object [] getValues(Object value) {
						return ((Doc)value).firstSentenceTags();
					}
				},

				new AttributeDef("rawCommentText", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						// Unlike commentText, the raw text is returned as written, with the block
						// tags still in it.
						return ((Doc)value).getRawCommentText();
					}
				},

				new AttributeDef("inlineTags", DSMTypeConstants.IDREF_TYPE, 1, "Tag") {
					final Object [] getValues(Object value) {
						return ((Doc)value).inlineTags();
					}
				},

				new AttributeDef("isAnnotationType", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						// Shared Boolean constants are returned, so no new wrapper is allocated
						// per call.
						return ((Doc)value).isAnnotationType() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isAnnotationTypeElement", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isAnnotationTypeElement() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isClass", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isClass() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isConstructor", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isConstructor() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isEnum", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isEnum() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isEnumConstant", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isEnumConstant() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isError", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isError() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isException", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isException() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isField", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isField() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isIncluded", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						// The same flag that the isIncluded() query function reads for Doc
						// elements.
						return ((Doc)value).isIncluded() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isInterface", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isInterface() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isMethod", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isMethod() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("isOrdinaryClass", DSMTypeConstants.BOOLEAN_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).isOrdinaryClass() 
									? Boolean.TRUE : Boolean.FALSE;
					}
				},
				new AttributeDef("name", DSMTypeConstants.STRING_TYPE) {
					final Object getValue(Object value) {
						return ((Doc)value).name();
					}
				},
				new AttributeDef("seeTags", DSMTypeConstants.IDREF_TYPE, 1, "SeeTag") {
					final Object [] getValues(Object value) {
						// Only the see tags, as references; the Tag children below hold every tag
						// from tags().
						return ((Doc)value).seeTags();
					}
				}
		};
		
		// Child lists common to every Doc: its tags and its source position.
		children = new ComputedAttribute [] {
				new ComputedAttribute("Tag", this) {
					final Object [] computeValues(Object value) {
						// Every tag of the Doc becomes a Tag child, in the order tags() returns
						// them.
						return ((Doc)value).tags();
					}
				},
				
				new ComputedAttribute("SourcePosition", this) {
					final Object [] computeValues(Object value) {
						// position() may be null; then there is no SourcePosition child, and null
						// is returned rather than an empty array.
						SourcePosition pos = ((Doc)value).position();
						// The single position is wrapped in a one-element array because
						// computeValues must return an array.
						return pos != null ? 
								new Object [] {pos} : null;
					}
				}
		};
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public DSMAttribute [] getAttributeGroups() { return properties; }
	
	public DSMChildType [] getAttributeTypes() {
		return children;
	}
	
	@Override
	DSMElement createElement(Object obj, JavadocDsm dsm) {
		if(obj instanceof ProgramElementDoc)  {
			// containingClass() is null for a top-level class, which is why the package is used
			// then.
			ClassDoc containingClass = ((ProgramElementDoc)obj).containingClass();
			
			return containingClass != null 
						? dsm.createElement(containingClass, dsm.classDocElement)
						: dsm.createElement(((ProgramElementDoc) obj).containingPackage(), 
											dsm.packageElement);
		}
		else if(obj instanceof PackageDoc) {
			// Packages sit directly under the root element; RootDoc and any other Doc fall through
			// to null.
			return dsm.rootElement;
		}
		else { return null; }
	}

	@Override
	boolean matches(Object value) {
		// Any Doc matches, so this type accepts every javadoc documentation object.
		return value instanceof Doc;
	}
}
