package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;

/**
 * The expression of a control group (LeafNode) or a horizontal rule (GroupNode). A group gives
 * output when one of its controls does; its controls are matched and written by the node block
 * (AbstractBlockRenderer). A rule always gives output, unless its output checker gives a negative
 * index, and is written by the layout block (AbstractLayoutElement.flush).
 */
final class SectionContent extends AbstractElementExpression
{
	SectionContent(XmlGeneratorBase context, BaseElement element)
	{
		super(context, element);
	}

	public boolean matchesElement(GenContext gc, ElementNode current) throws GeneratorException
	{
		if (element instanceof LeafNode)
			return gc.currentBlock instanceof AbstractBlockRenderer
				&& ((AbstractBlockRenderer) gc.currentBlock).matchesClause((LeafNode) element, current);

		return passesOutputChecker(gc, current);
	}

	public boolean matchesElementWith(GenContext gc, ElementNode current, boolean wrapped)
		throws GeneratorException
	{
		if (element instanceof LeafNode)
			return gc.currentBlock instanceof AbstractBlockRenderer
				&& ((AbstractBlockRenderer) gc.currentBlock).evaluateClauses((LeafNode) element, current, wrapped);

		boolean result = matchesElement(gc, current);
		if (result && hasAttributes())
		{
			boolean pushed = gc.enterElement(current);
			evaluateAttributes(gc, false);
			if (pushed)
				gc.leaveScope();
		}
		return result;
	}

	public int computeValue(GenContext gc) throws GeneratorException
	{
		if (element instanceof LeafNode)
			return gc.currentBlock instanceof AbstractBlockRenderer
				? ((AbstractBlockRenderer) gc.currentBlock).renderClause((LeafNode) element, gc.currentElement())
				: 0;

		return gc.currentBlock instanceof AbstractLayoutElement
			? ((AbstractLayoutElement) gc.currentBlock).flush()
			: 0;
	}
}
