/*
 * Colored section carrying a SectionContent expression; resolve skips splittable sections,
 * otherwise resolves the section first and only then initializes its content.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ColoredSection;

public final class GroupNode extends ColoredSection implements ContentProvider
{
	private SectionContent node;

	public GroupNode(XmlGeneratorBase definition)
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
	}
}
