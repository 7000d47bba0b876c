/*
 * Describes packages in the document model: attributes listing the classes of a package by
 * category, child lists, and a parent lookup that always returns the root element.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMAttribute;
import com.sun.javadoc.PackageDoc;

public final class PackageDocKind extends ElementKind {

	static final String packageDocName = "PackageDoc";

	/**
	 * Each attribute returns an array of items of the named type, ClassDoc or AnnotationTypeDoc.
	 */
	private FieldDocAttribute[] packageProperties = {
			new FieldDocAttribute("allClasses", 11, 1,
					"ClassDoc") {

				final Object[] getArray(Object obj) {
					// allClasses(false) lists every class in the package without the access
					// filter. The ClassDoc child list below uses allClasses(), which is the
					// filtered form, so this attribute can hold classes that are not children.
					return ((PackageDoc) obj).allClasses(false);
				}
			},
			new FieldDocAttribute("annotationTypes", 11,
					1, "AnnotationTypeDoc") {

				final Object[] getArray(Object obj) {
					return null;
				}
			},
			new FieldDocAttribute("enums", 11, 1,
					"ClassDoc") {

				final Object[] getArray(Object obj) {
					return null;
				}
			},
			new FieldDocAttribute("errors", 11, 1,
					"ClassDoc") {

				final Object[] getArray(Object obj) {
					return ((PackageDoc) obj).errors();
				}
			},
			new FieldDocAttribute("exceptions", 11, 1,
					"ClassDoc") {

				final Object[] getArray(Object obj) {
					return ((PackageDoc) obj).exceptions();
				}
			},
			new FieldDocAttribute("interfaces", 11, 1,
					"ClassDoc") {

				final Object[] getArray(Object obj) {
					return ((PackageDoc) obj).interfaces();
				}
			},
			new FieldDocAttribute("ordinaryClasses", 11,
					1, "ClassDoc") {

				final Object[] getArray(Object obj) {
					return ((PackageDoc) obj).ordinaryClasses();
				}
			}, };

	private ChildDef[] packageChildren = {
			new ChildDef("ClassDoc", this) {

				final Object[] listChildren(Object obj) {
					return ((PackageDoc) obj).allClasses();
				}
			},
			new ChildDef("AnnotationDesc", this) {

				final Object[] listChildren(Object obj) {
					return null;
				}
			} };

	public PackageDocKind(RootSchema root) {
		super(root);
	}

	public String getName() {
		return packageDocName;
	}

	public DSMTypeRef[] getChildTypes() {
		return new DSMTypeRef[] { new DSMTypeRef("Doc") };
	}

	public DSMAttribute[] getAttributeGroups() {
		return packageProperties;
	}

	public DSMChildType[] getAttributeTypes() {
		return packageChildren;
	}

	boolean accepts(Object obj) {
		return (obj instanceof PackageDoc);
	}

	/**
	 * Every package hangs directly under the shared root element, which is the same parent that
	 * DocKind picks for a PackageDoc.
	 */
	DSMElement resolveElement(Object obj, JavadocDsm dsm) {
		return dsm.rootElement;
	}

}
