/*
 * Ties a delimiter-control section to a ContentRunner that holds its content, and answers every
 * condition query with false or zero. resolve initializes that content unless the section is
 * splittable.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.DelimiterControl;

/**
 * A section whose content is processed by a ContentRunner.
 * It never matches as a condition.
 */
public final class PlainSection extends DelimiterControl
	implements ContentProvider, ConditionEvaluator
{
	public PlainSection(XmlGeneratorBase engine)
	{
		this.content = new ContentRunner(engine, this);
	}

	private ContentRunner content;

	/* ---------------------------------------------------------------------- */

	public AbstractElementExpression getContent()
	{
		return this.content;
	}

	/* ---------------------------------------------------------------------- */

	public void resolve()
		throws SyreNixException
	{
		// Unlike the other sections in this package shown here, only splittability stops
		// resolution; no target check is made.
		if (isSplittable())
			return;
		super.resolve();
		this.content.initialize();
	}

	/* ---------------------------------------------------------------------- */

    public boolean evaluateSingle(GenContext ingress)
    {
    	// The section never passes as a condition, so count reports zero matches too.
    	return false;
    }

    public boolean evaluate(GenContext ingress, boolean passingFirst)
    {
    	return false;
    }

    public int count(GenContext ingress)
    {
    	return 0;
    }
}
