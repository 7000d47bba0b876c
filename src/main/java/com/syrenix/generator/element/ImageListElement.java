/*
 * Section element whose content is an AlternativeExpression built around a SectionEvaluator for
 * its section handler; resolve initializes it after the base class, unless isSplittable() is true.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.StockSectionControl;

public final class ImageListElement extends StockSectionControl
    implements ContentProvider
{
    public ImageListElement( XmlGeneratorBase context )  {
	helper = new AlternativeExpression(context, this,
			    new SectionEvaluator(getSectionHandler(), context));
    }

    private AlternativeExpression helper;

    public AbstractElementExpression getContent()  {
	return helper;
    }

    public void resolve() throws SyreNixException {
	if (isSplittable())  return;
	super.resolve();
	helper.initialize();
    }
}
