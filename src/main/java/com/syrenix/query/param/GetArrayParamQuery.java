/*
 * Implements the getArrayParam function, which yields a template parameter's value as an object
 * array. When the parameter name is a constant, simplify checks it once. While the context is
 * evaluating, simplify swaps the call for the parameter query itself or for a converting wrapper.
 * Otherwise evaluate looks the name up again on every call and converts the value the same way.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.category.QueryChecker;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.element.TemplateParameter;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

public final class GetArrayParamQuery extends FlexQueryBase
{
	public GetArrayParamQuery()
	{
		// The result class given to the base marks every result of this function as an object
		// array.
		super(OBJECT_ARRAY_CLASS);
	}

	public static void registerGetArrayParam(FunctionRegistry registry)
	{
		registry.register("getArrayParam",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG }, GeneratorConstants.PARAM_CATEGORY,
				new GetArrayParamQuery());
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
				// A failure while evaluating the name is rethrown with the argument's location, so
				// the error points at the name in the query text.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// An unknown name is rejected at simplify time, before any evaluation, and does not
			// wait until evaluate runs.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			// When the context is not evaluating, only the name check above takes effect and the
			// call itself is kept.
			if (context.isEvaluating())
			{
				// A parameter whose type already fits an object array is returned unchanged and
				// needs no conversion wrapper.
				if (template.isAssignableTo(OBJECT_ARRAY_CLASS))
					return template;
				else
					return new ArrayParamValue(template);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String param = (String)arguments[0].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		Object value = context.getValue(param);
		// A null value passes through as null; any other value is converted by
		// QueryChecker.toArray.
		return value != null ? QueryChecker.toArray(value) : null;
	}

	/**
	 * Stands in for the call once the parameter is known. It evaluates the bound parameter
	 * directly, skipping the name lookup, and converts non-null results as evaluate does.
	 */
	private final static class ArrayParamValue extends FlexQueryBase
	{
		private TemplateParameter template;

		ArrayParamValue(TemplateParameter template)
		{
			this.template = template;
		}

		public Class getResultClass()
		{
			return FlexQueryTypes.OBJECT_ARRAY_CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object value = template.evaluate(evalContext);
			return value != null ? QueryChecker.toArray(value) : null;
		}
	}
}
