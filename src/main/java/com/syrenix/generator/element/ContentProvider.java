package com.syrenix.generator.element;

/**
 * Implemented by those which supply their content via an
 * AbstractElementExpression.
 */
public interface ContentProvider
{
	/**
	 * Callers cast sections to this interface to reach their content expression, as LayoutCell and
	 * SectionEvaluator do.
	 */
	AbstractElementExpression getContent();
}
