/*
 * Implements the getParam function, which yields a template parameter's value with no type check
 * or conversion. With a constant name, simplify verifies that the parameter exists and, while the
 * context is evaluating, replaces the call with the parameter query itself. Otherwise evaluate
 * looks the name up in the context on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

public final class GetParamQuery extends FlexQueryBase
{
	public static void registerGetParam(FunctionRegistry registry)
	{
		registry.register("getParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetParamQuery());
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
				// Errors in evaluating the name are reported at the argument's location.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// A misspelled constant name fails here, at simplify time.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			// No wrapper is needed because the function accepts any value type, so the parameter
			// query is returned whatever its type.
			if (context.isEvaluating())
				return template;
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String paramName = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		// The looked-up value is returned exactly as found, null included.
		return context.getValue(paramName);
	}
}
