package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.RootDoc;

/**
 * The DSM for any `RootDoc` element.
 *
 */
public final class RootDocType extends DocElementHandler {
	//	The DSM name of this element.
	static final String ROOT_DOC_NAME = "RootDoc";
	
	//	The property attributes.
	private AttributeDef []rootProperties = {
		new AttributeDef("classes", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
			@Override
			final Object []getValues(Object element) {
				// classes() includes all classes of specified packages, while specifiedClasses()
				// holds only those named individually.
				return ((RootDoc)element).classes();
			}
		},
		new AttributeDef("specifiedClasses", DSMTypeConstants.IDREF_TYPE, 1, "ClassDoc") {
			// In mode 1 specifiedClasses is an attribute. In mode 0 the same list appears as
			// ClassDoc children instead.
			@Override
			public boolean isDefined() {
				//	Applies only for type param mode.
				return RootDocType.this.root.typeParamMode == 1;
			}				

			@Override
			final Object []getValues(Object element) {
				return ((RootDoc)element).specifiedClasses();
			}
		},
	};
	

	//	The computed child attributes of a `RootDoc`.
	private ComputedAttribute []rootChildren = {
		new ComputedAttribute("ClassDoc", this) {
			@Override
			public boolean isChildDefined() {
				return RootDocType.this.root.typeParamMode == 0;
			}
			
			@Override
			final Object []computeValues(Object element) {
				return ((RootDoc)element).specifiedClasses();
			}
		},
		new ComputedAttribute("PackageDoc", this) {
			@Override
			final Object []computeValues(Object element) {
				// Package children are offered in every mode.
				return ((RootDoc)element).specifiedPackages();
			}
		},
	};
	
	/**
	 * Constructor.
	 * 
	 * @param rootDsm The parent DSM.
	 */
	public RootDocType(JavadocRootDsm rootDsm) {
		super(rootDsm);
	}
	
	/**
	 * Returns the DSM name of this element.
	 */
	public String getTypeName() {
		return ROOT_DOC_NAME;
	}
	
	/**
	 * @see DocElementHandler#getBaseTypes()
	 */
	@Override
	public DSMTypeRef[] getChildTypes() {
		return new DSMTypeRef[] {new DSMTypeRef("Doc")};
	}
	
	/**
	 * @see DocElementHandler#getAttributes()
	 */
	@Override
	public DSMAttribute[] getAttributeGroups() {
		return rootProperties;
	}

	/**
	 * @see DocElementHandler#getChildAttributes()
	 */
	@Override
	public DSMChildType[] getAttributeTypes() {
		return rootChildren;
	}

	/**
     * @see DocElementHandler#matches(Object)
     */
    @Override
    boolean matches(Object id) {
    	return id instanceof RootDoc;
    }
}
