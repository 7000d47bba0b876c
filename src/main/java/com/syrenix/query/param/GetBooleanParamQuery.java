/*
 * Implements the getBooleanParam function, which yields a template parameter's value and requires
 * it to be a Boolean. When the parameter name is a constant, simplify resolves it once and, while
 * evaluating, returns either the parameter query or a checking wrapper. Otherwise evaluate repeats
 * the lookup on each call. Both paths raise the same error for a non-Boolean value, but they name
 * the parameter differently.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

public final class GetBooleanParamQuery extends BooleanQuery
{
	public static void registerGetBooleanParam(FunctionRegistry registry)
	{
		registry.register("getBooleanParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetBooleanParamQuery());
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
				// Evaluation errors of the name are reported at the argument's location, so the
				// message points at the name.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// Unknown names fail here, during simplification, and never reach evaluate.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			if (context.isEvaluating())
			{
				// A parameter already typed as Boolean needs no check at run time and replaces the
				// call directly.
				if (template.isAssignableTo(BOOLEAN_CLASS))
					return template;
				else
					return new BooleanParamValue(template);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String paramName = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		Object value = context.getValue(paramName);
		// A null value fails this test as well, since null is an instance of no class. A parameter
		// without a value therefore raises an error here and is not returned as null.
		if (!(value instanceof Boolean))
		{
			String message = Messages.format(
					"The value of template parameter '%1%' is not an instance of '%2%' class",
					paramName, BOOLEAN_CLASS.getName());
			throw new SyreNixException(message);
		}
		return value;
	}

	/**
	 * Wraps a parameter whose declared type is not Boolean. Each evaluation checks the value and
	 * names the parameter by its display name rather than by the name string used in the call.
	 */
	private final static class BooleanParamValue extends FlexQueryBase
	{
		private TemplateParameter template;

		BooleanParamValue(TemplateParameter template)
		{
			this.template = template;
		}

		public Class getResultClass()
		{
			return FlexQueryTypes.BOOLEAN_CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object value = template.evaluate(evalContext);
			// As in the outer evaluate, both null and non-Boolean values are rejected.
			if (!(value instanceof Boolean))
			{
				String message = Messages.format(
						"The value of template parameter '%1%' is not an instance of '%2%' class",
								template.getDisplayName(), FlexQueryTypes.BOOLEAN_CLASS.getName());
				throw new SyreNixException(message);
			}
			return value;
		}
	}
}
