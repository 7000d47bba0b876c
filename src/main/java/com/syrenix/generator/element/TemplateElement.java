/*
 * Each text or part comes from a GenContext and may fail with a GeneratorException; only
 * getColumns and isEmpty need no context.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Size;
import com.syrenix.model.ValueScope;

/**
 * An element whose label, title, description, node and children are
 * resolved within a generator context.
 */
public interface TemplateElement extends ValueScope
{
	/* ------------------------------------------------------------------ */

	int getColumns();

	/* ------------------------------------------------------------------ */

	String getLabel(GenContext ingress)
		throws GeneratorException;

	/* ---------------------------------------------------------------------- */


	FileAttachment createNode(GenContext ingress, Size ets)
		throws GeneratorException;

	/**
	 * Takes the same context and Size as createNode, but yields an ImageSource instead of a
	 * FileAttachment.
	 */
	ImageSource resolveSection(GenContext ingress, Size ets)
		throws GeneratorException;

	String getTitle(GenContext ingress)
		throws GeneratorException;

	String getDescription(GenContext ingress)
		throws GeneratorException;

	boolean isEmpty();

	/**
	 * The children come back as Hyperlink objects, one array for each call.
	 */
	public Hyperlink[] getChildren(GenContext ingress)
		throws GeneratorException;
}
