package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderFormat;
import com.syrenix.util.ElementList;

/**
 * The expression of a control (a template element within a style set): its hyperlinks, and its
 * output, which the control decides itself (ConditionEvaluator). Subclasses write the output of
 * their own controls.
 */
class ContentRunner extends AbstractElementExpression
{
	/** the hyperlinks of the control, null when it has none */
	HyperlinkPart[] styleRefs = null;

	ContentRunner(XmlGeneratorBase context, BorderFormat control)
	{
		super(context, control);
	}

	protected void initialize() throws GeneratorException
	{
		super.initialize();

		ElementList links = element.getLinks();
		int n = links != null ? links.size() : 0;

		styleRefs = null;
		if (n > 0)
		{
			styleRefs = new HyperlinkPart[n];
			for (int i = 0; i < n; i++)
			{
				styleRefs[i] = (HyperlinkPart) links.get(i);
				styleRefs[i].apply(context, element);
			}
		}
	}

	/**
	 * The hyperlinks of the control for the current element; null when none applies.
	 */
	Hyperlink[] computeRegions(GenContext gc) throws GeneratorException
	{
		if (styleRefs == null)
			return null;

		Hyperlink[] result = new Hyperlink[styleRefs.length];
		int n = 0;

		for (int i = 0; i < styleRefs.length; i++)
		{
			Hyperlink link = styleRefs[i].evaluate(gc, false);
			if (link != null)
				result[n++] = link;
		}

		if (n == 0)
			return null;

		if (n < result.length)
		{
			Hyperlink[] a = new Hyperlink[n];
			System.arraycopy(result, 0, a, 0, n);
			result = a;
		}
		return result;
	}

	/**
	 * A nonzero output-checker index decides alone: positive means output. Otherwise the control
	 * decides.
	 */
	public boolean matchesElement(GenContext context, ElementNode current) throws GeneratorException
	{
		boolean result;
		if (context.enterElement(current))
		{
			if (outputChecker != null)
			{
				int index = evaluateIndex(context);
				if (index != 0)
				{
					context.leaveScope();
					return index > 0;
				}
			}

			result = ((ConditionEvaluator) element).evaluateSingle(context);
			context.leaveScope();
		}
		else
		{
			if (outputChecker != null)
			{
				int index = evaluateIndex(context);
				if (index != 0)
					return index > 0;
			}

			result = ((ConditionEvaluator) element).evaluateSingle(context);
		}
		return result;
	}

	/**
	 * A control with hypertargets always runs wrapped, and makes its hypertargets once it gave
	 * output.
	 */
	public boolean matchesElementWith(GenContext context, ElementNode current, boolean wrapped)
		throws GeneratorException
	{
		if (hasAttributes())
			wrapped = true;

		boolean pushed = context.enterElement(current);

		boolean result = ((ConditionEvaluator) element).evaluate(context, wrapped);

		if (result && hasAttributes())
			evaluateAttributes(context, false);

		if (pushed)
			context.leaveScope();

		return result;
	}

	public int computeValue(GenContext context) throws GeneratorException
	{
		return ((ConditionEvaluator) element).count(context);
	}
}
