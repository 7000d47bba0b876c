/*
 * Links a node to its model element and its enclosing holder, and lets it reset.
 */
package com.syrenix.ui;

import com.syrenix.element.BaseElement;

public interface ModelHolder {

	BaseElement getDocument();
	ModelHolder getParent2();
	void reset();
}
