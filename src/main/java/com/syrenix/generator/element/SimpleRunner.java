package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ValueModel;

/**
 * The expression of a vertical spacer (SimpleElement): it always gives output, unless its output
 * checker gives a negative index, and advances the layout block by the spacer's height.
 */
final class SimpleRunner extends AbstractElementExpression
{
	SimpleRunner(XmlGeneratorBase context, ValueModel spacer)
	{
		super(context, spacer);
	}

	public boolean matchesElement(GenContext gc, ElementNode current) throws GeneratorException
	{
		return passesOutputChecker(gc, current);
	}

	public boolean matchesElementWith(GenContext gc, ElementNode current, boolean wrapped)
		throws GeneratorException
	{
		return matchesElement(gc, current);
	}

	public int computeValue(GenContext gc) throws GeneratorException
	{
		return gc.currentBlock instanceof AbstractLayoutElement
			? ((AbstractLayoutElement) gc.currentBlock).advanceBy(((ValueModel) element).getLength())
			: 0;
	}
}
