/*
 * Implements the getIntParam function, which reads a template parameter's value, requires it to be
 * a Number and converts it with ArrayUtil.toInt. With a constant parameter name, simplify resolves
 * the parameter once and, while evaluating, returns either the parameter query or a wrapper that
 * does the same check and conversion. Otherwise evaluate repeats the lookup on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

public final class GetIntParamQuery extends IntegerQuery
{
	public static void registerGetIntParam(FunctionRegistry registry)
	{
		registry.register("getIntParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetIntParamQuery());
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
				// Failures in evaluating the name carry the argument's location.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// An unknown parameter name is an error at simplify time.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			if (context.isEvaluating())
			{
				// Only a parameter whose type is assignable to Integer is used directly. A
				// Number-typed parameter still gets the converting wrapper.
				if (template.isAssignableTo(INTEGER_CLASS))
					return template;
				else
					return new IntParamValue(template);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String paramName = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		Object value = context.getValue(paramName);
		// Any Number passes this check, not just Integer, so the error message names the Number
		// class. A null value also fails here.
		if (!(value instanceof Number))
		{
			String message = Messages.format(
					"The value of template parameter '%1%' is not an instance of '%2%' class",
					paramName, NUMBER_CLASS.getName());
			throw new SyreNixException(message);
		}
		// The Number is turned into the function's integer result by ArrayUtil.toInt.
		return ArrayUtil.toInt(value);
	}

	/**
	 * Wraps a parameter whose type is not assignable to Integer. Each evaluation checks and
	 * converts the value as evaluate does, naming the parameter by its display name in the error.
	 */
	private final static class IntParamValue extends FlexQueryBase
	{
		private TemplateParameter template;

		IntParamValue(TemplateParameter template)
		{
			this.template = template;
		}

		public Class getResultClass()
		{
			return FlexQueryTypes.INTEGER_CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object value = template.evaluate(evalContext);
			// This check rejects null values and values of any non-Number class.
			if (!(value instanceof Number))
			{
				String message = Messages.format(
						"The value of template parameter '%1%' is not an instance of '%2%' class",
								template.getDisplayName(), FlexQueryTypes.NUMBER_CLASS.getName());
				throw new SyreNixException(message);
			}
			return ArrayUtil.toInt(value);
		}
	}
}
