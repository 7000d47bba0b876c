package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.ElementGroup;
import com.syrenix.util.Messages;

/**
 * The generator side of a frame of a frameset template: at layout its enabling condition decides
 * whether it is shown, and its source expression gives the document it shows (sourcePath). The
 * format writes the frame (setPosition).
 */
public abstract class SourceExpressionElement extends ElementGroup
    implements ElementHandler
{
    protected XmlGeneratorBase document;

    /** the document the frame shows, or EMPTY for the format's default */
    protected String sourcePath = Messages.EMPTY;

    /** the name of the frame */
    protected String frameName = Messages.EMPTY;

    private FlexQuery condition = null;
    private FlexQuery sourceQuery = null;
    private boolean visible = true;

    public SourceExpressionElement( XmlGeneratorBase document )  {
	this.document = document;
    }

    protected void finish() throws SyreNixException  {
	// A disabled frame gets no queries.
	if (!isRequired())  {
	    if (Messages.isNotEmpty(sourceExpression))
		sourceQuery = document.template.createQuery(sourceExpression,
					 FlexQueryTypes.STRING_CLASS, this,
					 "at Source Expression");
	    if (Messages.isNotEmpty(getDescription()))
		condition = document.template.createQuery(getDescription(),
					 FlexQueryTypes.BOOLEAN_CLASS, this,
					 "at Enabling Condition");
	}
	super.finish();
    }

    public boolean isExpanded()  {
	return visible;
    }

    public void layout( GenContext genContext )
	throws GeneratorException
    {
	visible = !isRequired() &&
		(condition == null || genContext.checkEnabled(condition, this));
	if (visible)  {
	    frameName = name;
	    try {
		sourcePath = (sourceQuery == null) ? Messages.EMPTY :
				genContext.evaluateAsString(sourceQuery).trim();
	    }
	    catch (FlexQueryException ex) {
		throw FlexQueryUtils.wrapException(ex, this, "at Source Expression");
	    }
	}
    }

    public String describeLocation()  {
	return Messages.format("at %1%", toString());
    }

    public Template getTemplate()  {
	return document.template;
    }
}
