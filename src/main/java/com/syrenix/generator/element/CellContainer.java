package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;

/**
 * The content an element runs in place of its own sections (a called stock-section, a template
 * called by the element): AlternativeExpression falls back on its alternative formula when the
 * content gives no output.
 */
public interface CellContainer
{
	/**
	 * Compiles the content's expressions against the element's expression.
	 */
	void attachTo(AbstractElementExpression content) throws GeneratorException;

	boolean hasContent();

	/**
	 * Whether the content gives output for the current element.
	 */
	boolean evaluateSingle(GenContext context) throws GeneratorException;

	/**
	 * Runs the content; returns true when it gave output.
	 */
	boolean evaluate(GenContext context, boolean wrapped) throws GeneratorException;

	int count(GenContext context) throws GeneratorException;
}
