package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.CallTemplateControl;

/**
 * The generator side of a template call: the called template generates its output (see
 * OutputGenerationTask); the alternative formula gives the text when it produces nothing.
 */
public final class GenCallTemplateControl extends CallTemplateControl
    implements ContentProvider
{
    public GenCallTemplateControl( XmlGeneratorBase context )  {
	helper = new AlternativeExpression(context, this,
			    new OutputGenerationTask(getCallHolder(), context));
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
