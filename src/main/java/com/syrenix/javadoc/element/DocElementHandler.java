package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMElementTypeBase;
import com.syrenix.api.dsm.DSMElement;

/** Base class of the element types of the javadoc DSM.
 *
 */
public abstract class DocElementHandler extends DSMElementTypeBase {
	
	public DocElementHandler(JavadocRootDsm root) {
		this.root = root;
	}
	
	/**
	 * Assumes the element is a JavadocElement and tests the value it wraps.
	 */
	public boolean isAllowedIn(DSMElement element) {
		return matches(((JavadocElement)element).value);
	}

	abstract boolean matches(Object obj);
	
	DSMElement createElement(JavadocDsm source, Object value) {
		// reuse a pooled element when one is available
		JavadocElement el = (JavadocElement)JavadocDsm.elementPool.take();
		if(el == null) {
			el = new JavadocElement();
		}
		
		// init rebinds the element to this source, value and type whether it came from the pool or
		// was just created.
		el.init(source, value, this);
		return el;
	}
	
	public boolean isElementContainer() { return true; }
	
	/**
	 * Default: no element is derived; subclasses override this.
	 */
	DSMElement createElement(Object obj, JavadocDsm dsm) { return null; }
	
	protected JavadocRootDsm root;
}
