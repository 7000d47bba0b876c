package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeConstants;

/**
 * DSM for a custom element, i.e. a `CustomElement` instance,
 * which is not created by the Javadoc API.
 *
 */
public final class CustomElementType extends DocElementHandler {
	
	public CustomElementType(JavadocRootDsm docletDsm) {
		super(docletDsm);
	}

	/**
	 * Returns `#CUSTOM`.
	 */
	public String getTypeName() {
		return "#CUSTOM";
	}

	/**
	 * Returns the element kind code of this type.
	 */
	@Override
	public int getValueType() {
		return DSMTypeConstants.OBJECT_TYPE;
	}

	/**
	 * Considers this elements as acceptable
	 * @see DocElementHandler#accepts(DSMElement)
	 */
	@Override
	public boolean isAllowedIn(DSMElement element) {
		// Accepts only CustomElement instances, the pooled elements from JavadocDsm.createElement().
		return element instanceof CustomElement;
	}

	/**
     * @see DocElementHandler#matches(Object)
     */
    @Override
    boolean matches(Object id) {
    	// createElement below then returns id itself, so any state in the CustomElement is kept.
    	return id instanceof CustomElement;
    }
    
    /**
     * Only returns this element.
     * 
     * @see DocElementHandler#createElement(JavadocDsm, Object)
     */
    @Override
    DSMElement createElement(JavadocDsm dsm, Object id) {
		//	A CustomElement instance. Make no copies. Return the same one.
    	return (CustomElement)id;
    }
}
