/*
 * Implements the getStringParam function, which yields a template parameter's value converted by
 * QueryChecker.asString. No type error is raised for other classes. With a constant name, simplify
 * resolves the parameter and, while the context is evaluating, returns the parameter query or a
 * converting wrapper. Otherwise evaluate looks the name up on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.category.QueryChecker;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

public final class GetStringParamQuery extends StringQuery
{
	public static void registerGetStringParam(FunctionRegistry registry)
	{
		registry.register("getStringParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetStringParamQuery());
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
				// The name's evaluation failure is rethrown as a FlexQueryException at the
				// argument's location.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// An unknown parameter name fails during simplification.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			if (context.isEvaluating())
			{
				// A parameter already typed as String needs no conversion and is returned as the
				// replacement.
				if (template.isAssignableTo(STRING_CLASS))
					return template;
				else
					return new StringParamValue(template);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String param = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		// The value goes to QueryChecker.asString as found, whether it is null or of any class.
		return QueryChecker.asString(context.getValue(param));
	}

	/**
	 * Stands in for a parameter whose type is not String. It converts each evaluated value the
	 * same way evaluate does.
	 */
	private final static class StringParamValue extends FlexQueryBase
	{
		private TemplateParameter template;

		StringParamValue(TemplateParameter template)
		{
			this.template = template;
		}

		public Class getResultClass()
		{
			return FlexQueryTypes.STRING_CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object value = template.evaluate(evalContext);
			return QueryChecker.asString(value);
		}
	}
}
