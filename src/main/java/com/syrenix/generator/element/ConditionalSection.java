/*
 * Binds an area section to a WrappedExpression that holds its content, and answers condition
 * queries by handing them to the area, which must be a SortElement. resolve marks the content as
 * repeating when the section sits in stock or has an else branch, then initializes it.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AreaContainer;

/**
 * An area section whose content is processed by a WrappedExpression.
 * Its condition evaluation is delegated to the SortElement of its area.
 */
public final class ConditionalSection extends AreaContainer
	implements ContentProvider, ConditionEvaluator
{
	private WrappedExpression content;

	public ConditionalSection(XmlGeneratorBase engine)
	{
		super(engine);
		this.content = new WrappedExpression(engine, this);
	}

	/* ---------------------------------------------------------------------- */

	public AbstractElementExpression getContent()
	{
		return this.content;
	}

	/* ---------------------------------------------------------------------- */

	public void resolve()
		throws SyreNixException
	{
		// Splittable sections and those without a target are not resolved, so their content stays
		// uninitialized.
		if (isSplittable() || !hasTarget())
			return;
		if (isInStock()) {
			this.content.repeating = true;
		}
		super.resolve();
		this.content.initialize();
		if (this.content.hasElseBranch(getArea())) {
			this.content.repeating = true;
		}
	}

	/* ---------------------------------------------------------------------- */

    public boolean evaluateSingle(GenContext ingress)
    	throws GeneratorException
    {
    	// Each condition method casts the area to SortElement, so an area of any other type throws
    	// ClassCastException.
    	return ((SortElement)getArea()).matchesIn(ingress);
    }

    public boolean evaluate(GenContext ingress, boolean passingFirst)
    	throws GeneratorException
    {
    	return ((SortElement)getArea()).applyIn(ingress, passingFirst);
    }

    public int count(GenContext ingress)
    	throws GeneratorException
    {
		return ((SortElement)getArea()).processIn(ingress);
    }
}
