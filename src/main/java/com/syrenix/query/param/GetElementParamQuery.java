/*
 * Implements the getElementParam function, which yields a template parameter's value as a
 * generator element, a GOMElement. A constant parameter name is resolved in simplify, which, while
 * the context is evaluating, returns the parameter query or a checking wrapper. Otherwise evaluate
 * looks the name up on each call. Unlike the Boolean, int and number variants, both paths let a
 * null value through.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

public final class GetElementParamQuery extends GeneratorFunction
{
	public static void registerGetElementParam(FunctionRegistry registry)
	{
		registry.register("getElementParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetElementParamQuery());
	}

	// with a constant parameter name, the call is bound to the parameter in advance
	public FlexQuery simplify(EvalContext evalContext) throws FlexQueryException
	{
		FlexQuery argQuery = arguments[0];
		if (argQuery.isConstant(evalContext))
		{
			String paramName;
			try
			{
				paramName = (String)argQuery.evaluate(evalContext);
			}
			catch (SyreNixException e)
			{
				// The name's evaluation error is rethrown as a FlexQueryException located at the
				// argument.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// A name with no matching template parameter is reported during simplification.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			if (context.isEvaluating())
			{
				// If the parameter's declared type already fits GOMElement, it is used as the
				// call's replacement without any wrapper.
				if (template.isAssignableTo(GOMElement.CLASS))
					return template;
				else
					return new ElementParamValue(template);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String paramName = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		Object value = context.getValue(paramName);
		// Null is accepted here and returned, so a parameter without a value yields null. Only a
		// non-null value of another class raises the error.
		if (value != null && !(value instanceof GOMElement))
		{
			String message = Messages.format(
					"The value of template parameter '%1%' is not an instance of '%2%' class",
					paramName, GOMElement.CLASS.getName());
			throw new SyreNixException(message);
		}
		return value;
	}

	/**
	 * Replaces the call for a parameter whose declared type does not fit GOMElement. It checks
	 * each evaluated value the same way evaluate does and names the parameter by its display name.
	 */
	private final static class ElementParamValue extends FlexQueryBase
	{
		private TemplateParameter template;

		ElementParamValue(TemplateParameter template)
		{
			this.template = template;
		}

		public Class getResultClass()
		{
			return GOMElement.CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object value = template.evaluate(evalContext);
			// The rule here is the same as in the outer evaluate: null passes, other classes fail.
			if (value != null && !(value instanceof GOMElement))
			{
				String message = Messages.format(
						"The value of template parameter '%1%' is not an instance of '%2%' class",
						template.getDisplayName(), GOMElement.CLASS.getName());
				throw new SyreNixException(message);
			}
			return value;
		}
	}
}
