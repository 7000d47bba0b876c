/*
 * Value model element whose content is produced by a SimpleRunner created in the constructor and
 * returned by getContent.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ValueModel;

public final class SimpleElement extends ValueModel
	implements ContentProvider {

	private SimpleRunner handler;

	//-----------------------------------------------------------------------
	//-- Constructor -------------------------------------------------------
	//-----------------------------------------------------------------------

	public SimpleElement(XmlGeneratorBase context) {
		handler = new SimpleRunner(context, this);
	}

	//-----------------------------------------------------------------------
	//-- ContentProvider methods -------------------------------------------
	//-----------------------------------------------------------------------

	public AbstractElementExpression getContent() {
		return handler;
	}

	//-----------------------------------------------------------------------
	//-- Initialization ----------------------------------------------------
	//-----------------------------------------------------------------------

	public void resolve() throws SyreNixException {
		// Splittable elements are not resolved: neither the superclass setup nor the runner's
		// initialize runs. For other elements the superclass resolves first, then the runner.
		if (!isSplittable()) {
			super.resolve();
			handler.initialize();
		}
	}

}
