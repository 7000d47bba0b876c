/*
 * Ties a picture section to a ConditionalBlock that holds its content. resolve skips splittable or
 * targetless sections, marks the content repeating when the section is in stock, resolves the
 * picture and then initializes the content.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.Picture;

/**
 * A picture section whose content is processed by a ConditionalBlock.
 */
public final
class TextSection extends Picture
	implements ContentProvider
{
	private ConditionalBlock content;

	public TextSection(XmlGeneratorBase engine)
	{
		this.content = new ConditionalBlock(engine, this);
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
		if (isSplittable() || !hasTarget())
			return;
		if (isInStock()) {
			this.content.repeating = true;
		}
		super.resolve();
		this.content.initialize();
	}
}
