package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationDesc.ElementValuePair;

/**
 * The DSM for any `AnnotationDesc` element.
 *
 */
public final class AnnotationDescType extends DocElementHandler {
	//	The DSM name of this element.
	static final String ANNOTATION_DESC_NAME = "AnnotationDesc";
	
	//	The property attributes.
	private AttributeDef []annotationTypeProps = {
		new AttributeDef("annotationType", DSMTypeConstants.IDREF_TYPE, 0, "AnnotationTypeDoc") {
			// annotationType is exposed as a single-valued reference attribute.
			@Override
			final Object getValue(Object contextElement) {
				return ((AnnotationDesc)contextElement).annotationType();
			}
		},
	};
	
	//	The computed child attributes
	private ComputedAttribute []elementValuePairProps = {
		new ComputedAttribute("AnnotationDesc.ElementValuePair", this) {
			@Override
			final Object []computeValues(Object element) {
				// elementValues() holds only explicitly written pairs, so defaulted elements are
				// absent and an annotation without arguments yields an empty array.
				return ((AnnotationDesc)element).elementValues();
			}
		},
	};
	
	/**
	 * Constructor.
	 * 
	 * @param rootDsm The parent DSM.
	 */
	public AnnotationDescType(JavadocRootDsm rootDsm) {
		super(rootDsm);
	}
	
	/**
	 * Returns the DSM name of this element.
	 */
	public String getTypeName() {
		return ANNOTATION_DESC_NAME;
	}
	
	/**
	 * @see DocElementHandler#getAttributes()
	 */
	@Override
	public DSMAttribute[] getAttributeGroups() {
		return annotationTypeProps;
	}
	
	/**
	 * @see DocElementHandler#getChildAttributes()
	 */
	@Override
	public DSMChildType[] getAttributeTypes() {
		return elementValuePairProps;
	}

	/**
     * @see DocElementHandler#matches(Object)
     */
    @Override
    boolean matches(Object id) {
    	// Used by findElement when this type is among the requested result types.
    	return id instanceof AnnotationDesc;
    }

    
	/**
	 * @see DocElementHandler#isElementContainer()
	 */
    @Override
    public boolean isElementContainer() {
    	return false;
    }

	//====================================================================
	//
	//	Types for sub-elements.
	//
	//====================================================================
	
	/**
	 * The DSM for any `AnnotationDesc.ElementValuePair` element.
	 *
	 */
	public static final class ElementValuePairType extends DocElementHandler {
		//	The DSM name of this element.
		static final String ELEMENT_VALUE_PAIR_NAME = "AnnotationDesc.ElementValuePair";
		
		//	The property attributes.
		private AttributeDef []elementProps = {
			new AttributeDef("element", DSMTypeConstants.IDREF_TYPE, 0, "AnnotationTypeElementDoc") {
				// In mode 1 the element is an attribute. In mode 0 the same object is a child
				// instead. For any other mode neither is offered.
				@Override
				public boolean isDefined() {
					//	Applies only for type param mode.
					return ElementValuePairType.this.root.typeParamMode == 1;
				}
				@Override
				final Object getValue(Object context) {
					return ((ElementValuePair)context).element();
				}
			},
		};
		
		//	The computed child attributes
		private ComputedAttribute []valueProps = {
			//	The element, AnnotationTypeElementDoc
			//	(Not used when in type-param mode.)
			new ComputedAttribute("AnnotationTypeElementDoc", this) {
				@Override
				public boolean isChildDefined() {
					return ElementValuePairType.this.root.typeParamMode == 0;
				}

				@Override
				final Object []computeValues(Object element) {
					// Wrapped in a one-element array because children are always returned as
					// arrays.
					return new Object[] {((ElementValuePair)element).element()};
				}
			},
			
			//	The value, AnnotationValue
			new ComputedAttribute("AnnotationValue", this) {
				@Override
				final Object []computeValues(Object element) {
					// The value child is offered in every mode.
					return new Object[] {((ElementValuePair)element).value()};
				}
			},
		};
		
		/**
		 * Constructor.
		 * 
		 * @param rootDsm The parent DSM.
		 */
		public ElementValuePairType(JavadocRootDsm rootDsm) {
			super(rootDsm);
		}
		
		/**
		 * Returns the DSM name of this element.
		 */
		public String getTypeName() {
			return ELEMENT_VALUE_PAIR_NAME;
		}
		
		/**
		 * @see DocElementHandler#getAttributes()
		 */
		@Override
		public DSMAttribute[] getAttributeGroups() {
			return elementProps;
		}
		
		/**
		 * @see DocElementHandler#getChildAttributes()
		 */
		@Override
		public DSMChildType[] getAttributeTypes() {
			return valueProps;
		}

		/**
         * @see DocElementHandler#matches(Object)
         */
        @Override
        boolean matches(Object id) {
        	return id instanceof ElementValuePair;
        }
		
		/**
		 * @see DocElementHandler#isElementContainer()
		 */
	    @Override
	    public boolean isElementContainer() {
	    	return false;
	    }
	}
}
