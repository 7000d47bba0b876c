package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.Parameter;

/**
 * The DSM for any `Parameter` element.
 *
 */
public final class ParameterType extends DocElementHandler {
	//	The DSM name of this element.
	static final String PARAMETER_NAME = "Parameter";
	
	//	The property attributes.
	private AttributeDef []properties = {
		new AttributeDef("name", DSMTypeConstants.STRING_TYPE) {
			@Override
			final Object getValue(Object contextElement) {
				return ((Parameter)contextElement).name();
			}
		},
		new AttributeDef("typeName", DSMTypeConstants.STRING_TYPE) {
			@Override
			final Object getValue(Object contextElement) {
				return ((Parameter)contextElement).typeName();
			}
		},
		new AttributeDef("type", DSMTypeConstants.IDREF_TYPE, 0, "Type") {
			// In mode 1 the type is an attribute. In mode 0 the same object is a Type child
			// instead. For any other mode neither is offered.
			@Override
			public boolean isDefined() {
				//	Applies only for type param mode.
				return ParameterType.this.root.typeParamMode == 1;
			}
			
			@Override
			final Object getValue(Object context) {
				return ((Parameter)context).type();
			}
		},
			
	};
	
	//	The computed child attributes
	private ComputedAttribute []childProps = {
		//	The `AnnotationDesc` elements.
		new ComputedAttribute("AnnotationDesc", this) {
			@Override
			final Object []computeValues(Object element) {
				// Parameter annotations are offered as children in every mode.
				return ((Parameter)element).annotations();
			}
		},
		
		//	An element instance of the `Type`.
		//	(Not used when in type-param mode.)
		new ComputedAttribute("Type", this) {
			@Override
			public boolean isChildDefined() {
				return ParameterType.this.root.typeParamMode == 0;
			}

			@Override
			final Object []computeValues(Object element) {
				// Wrapped in a one-element array because children are always returned as arrays.
				return new Object[] {((Parameter)element).type()};
			}
		},
	};
	
	/**
	 * Constructor.
	 * 
	 * @param rootDsm The parent DSM.
	 */
	public ParameterType(JavadocRootDsm rootDsm) {
		super(rootDsm);
	}
	
	/**
	 * Returns the DSM name of this element.
	 */
	public String getTypeName() {
		return PARAMETER_NAME;
	}
	
	/**
	 * @see DocElementHandler#getAttributes()
	 */
	@Override
	public DSMAttribute[] getAttributeGroups() {
		return properties;
	}
	
	/**
	 * @see DocElementHandler#getChildAttributes()
	 */
	@Override
	public DSMChildType[] getAttributeTypes() {
		return childProps;
	}

	/**
     * @see DocElementHandler#matches(Object)
     */
    @Override
    boolean matches(Object id) {
    	return id instanceof Parameter;
    }

    
	/**
	 * @see DocElementHandler#isElementContainer()
	 */
    @Override
    public boolean isElementContainer() {
    	return false;
    }
}
