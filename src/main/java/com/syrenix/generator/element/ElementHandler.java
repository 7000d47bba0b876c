package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateLocation;

/**
 * A template item that is laid out row by row in a generator context.
 */
public interface ElementHandler
	extends
		TemplateLocation
{
	/* ---------------------------------------------------------------------- */

	void setPosition(GenContext ingress, int row);

	int getSize();

	boolean isExpanded();

	/* ---------------------------------------------------------------------- */

	/**
	 * Lays out the content of this object within the given context.
	 */
	void layout(GenContext ingress)
		throws GeneratorException;

	/* ---------------------------------------------------------------------- */

}
