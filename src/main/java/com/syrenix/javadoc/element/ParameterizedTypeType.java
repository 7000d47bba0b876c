/*
 * Describes Javadoc ParameterizedType elements as a DSM element type with five ID-reference
 * attributes, each read by casting the element and calling the matching Javadoc API method.
 * Entries built with 1 override getValues and return arrays. Entries built with 0 override
 * getValue and return one object. The handler also names Type as a related type and claims any
 * ParameterizedType instance.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ParameterizedType;

/**
 * The DSM for any `ParameterizedType` element.
 *
 */
public final class ParameterizedTypeType extends DocElementHandler {
	//	The DSM name of this element.
	static final String PARAMETERIZED_TYPE_NAME = "ParameterizedType";
	
	//	The property attributes.
	private AttributeDef []properties = {
		new AttributeDef("asClassDoc", DSMTypeConstants.IDREF_TYPE, 0, "ClassDoc") {
			@Override
			final Object getValue(Object element) {
				return ((ParameterizedType)element).asClassDoc();
			}
		},
		new AttributeDef("containingType", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
			@Override
			final Object getValue(Object element) {
				return ((ParameterizedType)element).containingType();
			}
		},
		new AttributeDef("interfaceTypes", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
			@Override
			final Object []getValues(Object element) {
				// The Type[] result is returned directly as Object[] through Java array
				// covariance, with no copy.
				return ((ParameterizedType)element).interfaceTypes();
			}
		},
		new AttributeDef("superclassType", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
			@Override
			final Object getValue(Object element) {
				return ((ParameterizedType)element).superclassType();
			}
		},
		new AttributeDef("typeArguments", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
			@Override
			final Object []getValues(Object element) {
				return ((ParameterizedType)element).typeArguments();
			}
		},
	};
	
	/**
	 * Constructor.
	 * 
	 * @param rootDsm The parent DSM.
	 */
	public ParameterizedTypeType(JavadocRootDsm rootDsm) {
		super(rootDsm);
	}
	
	/**
	 * Returns the DSM name of this element.
	 */
	public String getTypeName() {
		return PARAMETERIZED_TYPE_NAME;
	}
	
	/**
	 * @see DocElementHandler#getBaseTypes()
	 */
	@Override
	public DSMTypeRef[] getChildTypes() {
		// Each call builds a new one-element array naming the Type element, while the properties
		// array is one instance held by the handler.
		return new DSMTypeRef[] {new DSMTypeRef("Type")};
	}
	
	/**
	 * @see DocElementHandler#getAttributes()
	 */
	@Override
	public DSMAttribute[] getAttributeGroups() {
		return properties;
	}

	/**
     * @see DocElementHandler#matches(Object)
     */
    @Override
    boolean matches(Object id) {
    	// JavadocDsm.findElement calls this for each requested type, and a false result lets the
    	// loop try the next handler.
    	return id instanceof ParameterizedType;
    }
}
