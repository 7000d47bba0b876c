/*
 * Element that shows its children only when enabled. finish compiles an optional onload expression
 * as a string query and an optional enabling condition as a boolean query, using the template held
 * by the generator. layout then checks the condition against the generation context, evaluates the
 * onload value, lays out each child and reports itself expanded only if some child expanded.
 * finish must run before layout, or both queries stay null and the element counts as always
 * enabled.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.Style;

import java.util.Enumeration;

public abstract class ConditionalElement extends Style
    implements ElementHandler
{
    public ConditionalElement( XmlGeneratorBase generator )  {
	context = generator;
    }

    protected void finish() throws SyreNixException  {
	// Splittable elements get no onload query and no condition, and they skip super.finish().
	if (!isRequired())  {
	    if (com.syrenix.util.Messages.isNotEmpty(onloadExpr))
		onloadQuery = context.template.createQuery(onloadExpr,
					 FlexQueryTypes.STRING_CLASS, this,
					 "at Onload Expression");
	    if (com.syrenix.util.Messages.isNotEmpty(getDescription()))
		condition = context.template.createQuery(getDescription(),
					 FlexQueryTypes.BOOLEAN_CLASS, this,
					 "at Enabling Condition");
	    super.finish();
	}
    }

    public boolean isExpanded()  {
	return visible;
    }

    public void layout( GenContext genContext )
	throws GeneratorException

    {
	// Cleared first, so a required element or one whose condition fails reports not expanded;
	// before any layout, isExpanded() returns the field's initial true.
	visible = false;
	if (!isRequired() && 
		(condition == null || genContext.checkEnabled(condition, this)))  {
	    try {
		// onloadValue is set before the children are laid out, so they run with it available; it
		// is EMPTY without a query and trimmed otherwise.
		onloadValue = (onloadQuery == null)?
			        com.syrenix.util.Messages.EMPTY :
				genContext.evaluateAsString(onloadQuery).trim();
	    }
	    catch (FlexQueryException ex) {
	    throw FlexQueryUtils.wrapException(ex, this, 
							"at Onload Expression");
	    }
	    for (Enumeration en = children(); en.hasMoreElements(); )  {
		ElementHandler next = (ElementHandler)en.nextElement();
		next.layout(genContext);
		if (next.isExpanded())
		    visible = true;
	    }
	}
    }

    protected XmlGeneratorBase context;

    private FlexQuery condition = null;
    private boolean visible = true;

    private FlexQuery onloadQuery = null;
    public String onloadValue;

    public String describeLocation()  {
	return com.syrenix.util.Messages.format("at %1%", toString());
    }

    public Template getTemplate()  {
	return context.template;
    }
}
