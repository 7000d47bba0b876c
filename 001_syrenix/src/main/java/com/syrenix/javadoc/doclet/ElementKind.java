/*
 * Each subclass states through accepts which doc objects belong to it. isAllowedIn applies that
 * test to the object a DocElement wraps, and makeElement initialises a recycled or new element
 * with this kind.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementTypeBase;
import com.syrenix.api.dsm.DSMElement;

/**
 * Base of the Javadoc element types; wraps doc objects into pooled
 * DocElements.
 */
public abstract class ElementKind extends DSMElementTypeBase {

	protected RootSchema root;

	public ElementKind(RootSchema root) {
		this.root = root;
	}

	public boolean isAllowedIn(DSMElement element) {
		return accepts(((DocElement) element).object);
	}

	abstract boolean accepts(Object obj);

	DSMElement makeElement(JavadocDsm dsm, Object obj) {
		DocElement element = (DocElement) JavadocDsm.elementPool.acquire();
		// An empty pool gives null, and a fresh element is built in that case.
		if (element == null) {
			element = new DocElement();
		}
		element.init(dsm, obj, this);
		return element;
	}

	boolean isEnabled() {
		return true;
	}

	DSMElement resolveElement(Object obj, JavadocDsm dsm) {
		return null;
	}
}
