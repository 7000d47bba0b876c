/*
 * Option group carrying a SectionContent expression; it builds list numbering for itself and
 * evaluates its content's attributes into link targets.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.OptionGroup;

public final class LeafNode extends OptionGroup implements ContentProvider
{
	private SectionContent node;

	private ListNumbering factory = null;

	public LeafNode(XmlGeneratorBase definition)
	{
		node = new SectionContent(definition, this);
	}

	public AbstractElementExpression getContent()
	{
		return node;
	}

	public void resolve() throws SyreNixException
	{
		if (isSplittable())
			return;

		super.resolve();
		
		node.initialize();

		if (node.hasElseBranch(getOwner()))
			node.repeating = true;
	}

	ListNumbering getFactory()
	{
		// One ListNumbering is created lazily and reused, and its format is applied again from
		// this group on every call.
		if (factory == null)
			factory = new ListNumbering();

		factory.setFormat(this);
		return factory;
	}

	HyperTarget[] selectResults(GenContext ctx) throws GeneratorException
	{
		HyperTarget[] links;

		// Null, not an empty array, is returned when the content has no attributes.
		if (node.hasAttributes())
			links = node.evaluateAttributes(ctx, false);
		else
			links = null;

		return links;
	}
}
