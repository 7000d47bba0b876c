/*
 * Describes constructors and methods in the document model: a table of attributes read from an
 * ExecutableMemberDoc, child lists for parameters and type variables, and a parent lookup that
 * always goes to the declaring class. Two entries depend on RootSchema.mode, which turns the
 * typeParameters attribute on in mode 0 and the TypeVariable child on in mode 1.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMAttribute;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ExecutableMemberDocKind extends ElementKind {

	static final String executableMemberDocName = "ExecutableMemberDoc";

	/**
	 * Array-valued attributes carry a further type name for their items, such as ParamTag or
	 * ClassDoc.
	 */
	private FieldDocAttribute[] executableMemberProperties = {
			new FieldDocAttribute("flatSignature", 2) {

				final Object getValue(Object obj) {
					return ((ExecutableMemberDoc) obj).flatSignature();
				}
			},
			new FieldDocAttribute("isNative", 5) {

				final Object getValue(Object obj) {
					return (((ExecutableMemberDoc) obj).isNative()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isSynchronized", 5) {

				final Object getValue(Object obj) {
					return (((ExecutableMemberDoc) obj).isSynchronized()) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			},
			new FieldDocAttribute("isVarArgs", 5) {

				final Object getValue(Object obj) {
					return Boolean.FALSE;
				}
			},
			new FieldDocAttribute("paramTags", 11, 1,
					"ParamTag") {

				final Object[] getArray(Object obj) {
					return ((ExecutableMemberDoc) obj).paramTags();
				}
			},
			new FieldDocAttribute("rawSignature", 2) {

				final Object getValue(Object obj) {
					// The raw signature is built by the JavadocDsm.getSignature helper instead of
					// being read from the doc.
					return JavadocDsm.getSignature((ExecutableMemberDoc) obj);
				}
			}, new FieldDocAttribute("signature", 2) {

				final Object getValue(Object obj) {
					return ((ExecutableMemberDoc) obj).signature();
				}
			},
			new FieldDocAttribute("thrownExceptions", 11,
					1, "ClassDoc") {

				final Object[] getArray(Object obj) {
					return ((ExecutableMemberDoc) obj).thrownExceptions();
				}
			},
			new FieldDocAttribute("thrownExceptionTypes", 11,
					1, "Type") {

				final Object[] getArray(Object obj) {
					return ((ExecutableMemberDoc) obj).thrownExceptions();
				}
			},
			new FieldDocAttribute("throwsTags", 11, 1,
					"ThrowsTag") {

				final Object[] getArray(Object obj) {
					return ((ExecutableMemberDoc) obj).throwsTags();
				}
			},
			new FieldDocAttribute("typeParameters", 11,
					1, "TypeVariable") {

				// Reads the RootSchema of the outer kind on each call, so the answer follows the
				// mode set by the latest RootSchema.initialize call.
				public boolean isActive() {
					return ExecutableMemberDocKind.this.root.mode == 0;
				}

				final Object[] getArray(Object obj) {
					return null;
				}
			},
			new FieldDocAttribute("typeParamTags", 11,
					1, "ParamTag") {

				final Object[] getArray(Object obj) {
					return null;
				}
			}, };

	private ChildDef[] executableMemberChildren = {
			new ChildDef("Parameter", this) {

				final Object[] listChildren(Object obj) {
					return ((ExecutableMemberDoc) obj).parameters();
				}
			},
			new ChildDef("TypeVariable", this) {

				// This is the opposite test to typeParameters above: the child list is offered
				// only in mode 1, which is the mode used when the DSM title differs from the first
				// doclet name.
				public boolean isAvailable() {
					return ExecutableMemberDocKind.this.root.mode == 1;
				}

				final Object[] listChildren(Object obj) {
					return null;
				}
			}, };

	public ExecutableMemberDocKind(RootSchema root) {
		super(root);
	}

	public String getName() {
		return executableMemberDocName;
	}

	public DSMTypeRef[] getChildTypes() {
		return new DSMTypeRef[] { new DSMTypeRef("MemberDoc") };
	}

	public DSMAttribute[] getAttributeGroups() {
		return executableMemberProperties;
	}

	public DSMChildType[] getAttributeTypes() {
		return executableMemberChildren;
	}

	boolean accepts(Object obj) {
		return (obj instanceof ExecutableMemberDoc);
	}

	/**
	 * Unlike DocKind there is no package fallback. The member is cast to ProgramElementDoc, and
	 * its containing class is looked up and created with programElementKind.
	 */
	DSMElement resolveElement(Object obj, JavadocDsm dsm) {
		return dsm.createElement(((ProgramElementDoc) obj).containingClass(),
				dsm.programElementKind);
	}

}
