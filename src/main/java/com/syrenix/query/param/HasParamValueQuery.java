/*
 * Implements the hasParamValue function, which tells whether a template parameter's value equals a
 * given value. When the parameter name is a constant, simplify resolves it and, while the context
 * is evaluating, builds a ParamValueCheck. If the compared value is also constant, it is computed
 * once in simplify; otherwise its query is kept and run on each evaluation. Otherwise evaluate
 * looks up both on every call and uses the same comparison rule.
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

public final class HasParamValueQuery extends BooleanQuery
{
	public static void registerHasParamValue(FunctionRegistry registry)
	{
		registry.register(
				"hasParamValue",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG, ElementArgs.VALUE_ARG },
				GeneratorConstants.PARAM_CATEGORY, new HasParamValueQuery());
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
				// Errors in evaluating the name are reported at the name argument's location.
				throw new FlexQueryException(e, argQuery.getLocation());
			}
			TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
			TemplateParameter template = (TemplateParameter)context.getParameter(paramName);
			// An unknown parameter name is rejected before any comparison is built.
			if (template == null)
			{
				String message = Messages.format("Unknown template parameter '%1%'",
						paramName);
				throw new FlexQueryException(message, argQuery.getLocation());
			}
			if (context.isEvaluating())
			{
				// From here on, argQuery refers to the value argument, so error locations below
				// point at the value and not the name.
				argQuery = arguments[1];
				if (argQuery.isConstant(evalContext))
				{
					try
					{
						Object value = argQuery.evaluate(evalContext);
						// The constant value is evaluated once here, and its failure is rethrown
						// at the value argument's location.
						return new ParamValueCheck(template, value);
					}
					catch (SyreNixException e)
					{
						throw new FlexQueryException(e, argQuery.getLocation());
					}
				}
				else
					return new ParamValueCheck(template, argQuery);
			}
		}
		return this;
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		String paramName = (String)arguments[0].evaluate(evalContext);
		Object target = arguments[1].evaluate(evalContext);
		TemplateParamContext context = (TemplateParamContext)evalContext.getContext();
		Object value = context.getValue(paramName);
		// The comparison uses the target's equals, so the classes must match by that method's
		// rules. For example, an Integer 1 target against a Double 1.0 value gives FALSE. A null
		// target is TRUE only when the parameter has no value.
		if (target != null)
			return target.equals(value) ? Boolean.TRUE : Boolean.FALSE;
		else
			return value == null ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Holds either a precomputed comparison value or a query for it. A non-null valueQuery selects
	 * the query, and the second constructor leaves the value field null.
	 */
	private final static class ParamValueCheck extends FlexQueryBase
	{
		private TemplateParameter template;
		private Object value;
		private FlexQuery valueQuery;

		ParamValueCheck(TemplateParameter template, Object value)
		{
			this.template = template;
			this.value = value;
			this.valueQuery = null;
		}

		ParamValueCheck(TemplateParameter template, FlexQuery valueQuery)
		{
			this.template = template;
			this.valueQuery = valueQuery;
		}

		public Class getResultClass()
		{
			return FlexQueryTypes.BOOLEAN_CLASS;
		}

		public Object evaluate(EvalContext evalContext) throws SyreNixException
		{
			Object target;
			if (valueQuery != null)
				target = valueQuery.evaluate(evalContext);
			else
				target = value;
			Object value = template.evaluate(evalContext);
			// The rule matches the outer evaluate: the target's equals when the target is present,
			// and a null check otherwise.
			if (target != null)
				return target.equals(value) ? Boolean.TRUE : Boolean.FALSE;
			else
				return value == null ? Boolean.TRUE : Boolean.FALSE;
		}
	}
}
