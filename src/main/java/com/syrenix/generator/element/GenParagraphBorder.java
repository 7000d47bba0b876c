package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ParagraphBorder;

/**
 * The generator side of a control that holds an area (a table): its content is processed by a
 * ContentRunner, and its condition evaluation is delegated to the SortElement of its area, as in
 * ConditionalSection.
 */
public final class GenParagraphBorder extends ParagraphBorder
	implements ContentProvider, ConditionEvaluator
{
	private ContentRunner content;

	public GenParagraphBorder(XmlGeneratorBase engine)
	{
		super(engine);
		this.content = new ContentRunner(engine, this);
	}

	public AbstractElementExpression getContent()
	{
		return this.content;
	}

	public void resolve()
		throws SyreNixException
	{
		if (isSplittable())
			return;
		super.resolve();
		this.content.initialize();
		// An else branch in the area marks the content repeating.
		if (this.content.hasElseBranch(getBorderSides())) {
			this.content.repeating = true;
		}
	}

    public boolean evaluateSingle(GenContext ingress)
    	throws GeneratorException
    {
    	return ((SortElement)getBorderSides()).matchesIn(ingress);
    }

    public boolean evaluate(GenContext ingress, boolean passingFirst)
    	throws GeneratorException
    {
    	return ((SortElement)getBorderSides()).applyIn(ingress, passingFirst);
    }

    public int count(GenContext ingress)
    	throws GeneratorException
    {
		return ((SortElement)getBorderSides()).processIn(ingress);
    }
}
