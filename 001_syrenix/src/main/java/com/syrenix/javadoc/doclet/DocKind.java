/*
 * Describes how a Javadoc Doc object appears in the document model: the attributes of the Doc
 * type, its child element lists and where its parent element lies. Each attribute or child
 * definition is an anonymous subclass that casts the wrapped object to Doc and reads one value, so
 * the object must already satisfy accepts. resolveElement walks upward from a doc to the element
 * that encloses it, and creates that element through the JavadocDsm with the kind that matches it.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMAttribute;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SourcePosition;

public final class DocKind extends ElementKind {

	static final String docName = "Doc";

	/**
	 * Attributes holding one value override getValue. Attributes holding an array override
	 * getArray instead, and they also name the type of their items, such as Tag or SeeTag.
	 */
	private FieldDocAttribute[] docProperties = {
			new FieldDocAttribute("commentText", 2) {

				final Object getValue(Object obj) {
					return ((Doc) obj).commentText();
				}
			},
			new FieldDocAttribute("firstSentenceTags", 11,
					1, "Tag") {

				final Object[] getArray(Object obj) {
					return ((Doc) obj).firstSentenceTags();
				}
			},
			new FieldDocAttribute("rawCommentText", 2) {

				final Object getValue(Object obj) {
					return ((Doc) obj).getRawCommentText();
				}
			},
			new FieldDocAttribute("inlineTags", 11, 1,
					"Tag") {

				final Object[] getArray(Object obj) {
					return ((Doc) obj).inlineTags();
				}
			},
			new FieldDocAttribute("isAnnotationType", 5) {

				final Object getValue(Object obj) {
					return Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isAnnotationTypeElement", 5) {

				final Object getValue(Object obj) {
					return Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isClass", 5) {

				final Object getValue(Object obj) {
					// The boolean from the Doc is returned as one of the shared Boolean constants,
					// and the other flag attributes follow the same pattern.
					return (((Doc) obj).isClass()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isConstructor", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isConstructor()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isEnum", 5) {

				final Object getValue(Object obj) {
					return Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isEnumConstant", 5) {

				final Object getValue(Object obj) {
					return Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isError", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isError()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isException", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isException()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isField", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isField()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isIncluded", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isIncluded()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isInterface", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isInterface()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isMethod", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isMethod()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isOrdinaryClass", 5) {

				final Object getValue(Object obj) {
					return (((Doc) obj).isOrdinaryClass()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("name", 2) {

				final Object getValue(Object obj) {
					return ((Doc) obj).name();
				}
			},
			new FieldDocAttribute("seeTags", 11, 1,
					"SeeTag") {

				final Object[] getArray(Object obj) {
					return ((Doc) obj).seeTags();
				}
			}, };

	/**
	 * Two child lists: every tag of the doc, and its source position as a list of at most one
	 * item.
	 */
	private ChildDef[] docChildren = {
			new ChildDef("Tag", this) {

				final Object[] listChildren(Object obj) {
					return ((Doc) obj).tags();
				}
			},
			new ChildDef("SourcePosition", this) {

				final Object[] listChildren(Object obj) {
					SourcePosition position = ((Doc) obj).position();
					// A doc with no position yields null instead of a one-element array that would
					// hold null.
					return (position != null) ? new Object[] { position }
							: null;
				}
			} };

	public DocKind(RootSchema root) {
		super(root);
	}

	public String getName() {
		return docName;
	}

	public DSMAttribute[] getAttributeGroups() {
		return docProperties;
	}

	public DSMChildType[] getAttributeTypes() {
		return docChildren;
	}

	boolean accepts(Object obj) {
		return (obj instanceof Doc);
	}

	/**
	 * For example, a method of class Shape resolves to the element for Shape, built with
	 * programElementKind. A top-level class has no containing class, so it resolves to the element
	 * for its package, built with packageKind. A package resolves to the shared root element, and
	 * any other doc, such as the root doc itself, gets null.
	 */
	DSMElement resolveElement(Object obj, JavadocDsm dsm) {
		DocElement element;
		if (obj instanceof ProgramElementDoc) {
			ClassDoc classDoc = ((ProgramElementDoc) obj).containingClass();
			if (classDoc != null) {
				element = dsm.createElement(classDoc,
						dsm.programElementKind);
			} else {
				element = dsm.createElement(
						((ProgramElementDoc) obj).containingPackage(),
						dsm.packageKind);
			}
		} else if (obj instanceof PackageDoc) {
			element = dsm.rootElement;
		} else {
			element = null;
		}
		return element;
	}

}
