/*
 * Registers and evaluates a filterElements variant whose condition is either a query string,
 * compiled to a boolean query at evaluation, or a ready query object checked to be boolean.
 * simplify resolves a constant type string once and caches the types in targetTypes. evaluate uses
 * that cache or looks the types up on each call, then hands the enumeration, types and condition
 * to the generation context's filterEnumeration.
 */
package com.syrenix.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.Messages;

import java.util.Enumeration;

/**
Filters an element enumeration by element types and a filter expression.
The filter expression is given either as a FlexQuery or as a string
that gets compiled into a boolean query.
*/

public final class FilterElementsByExpressionFunction extends FlexQueryBase
{
	private ElementType[] targetTypes = null;

	public FilterElementsByExpressionFunction()
	{super(ENUMERATION_CLASS);}

	public static void registerExpressionFilter(FunctionRegistry registry)
	{
		// Three signatures: an enumeration with an expression, or an enumeration with types
		// followed by an expression or a condition.
		registry.register
		 ("filterElements",
		  new ParamInfo[][] {
		  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.FILTER_EXPRESSION},
		  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.ELEMENT_TYPES, ElementArgs.FILTER_EXPRESSION},
		  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.ELEMENT_TYPES, ElementArgs.CONDITION_EXPRESSION}
		 },
		 3,
		 GeneratorConstants.FUNCTION_CATEGORY, new FilterElementsByExpressionFunction());
	}

	public FlexQuery simplify(EvalContext ctx) throws FlexQueryException
	{
		// resolve constant element types once, ahead of evaluation
		FlexQuery typeArg = arguments[1];
		if(typeArg.getResultClass() == STRING_CLASS)
		{
			if(typeArg.isConstant(ctx))
			{
				TypeRegistry typeRegistry = (TypeRegistry)ctx.getTypeRegistry();
				// Without a type registry nothing is cached, so evaluate looks the types up every
				// time.
				if(typeRegistry == null) return this;
				try
				{
					// A lookup failure is rethrown as a FlexQueryException that carries the type
					// argument's location.
					targetTypes = typeRegistry.lookupTypes
					((String)typeArg.evaluate(ctx),"Target Element Type(s)");
				}
				catch(SyreNixException e)
				{throw new FlexQueryException(e, typeArg.getLocation());}
			}
		}

		return this;
	}

	public Object evaluate(EvalContext ctx) throws SyreNixException
	{
		GenContext genContext = (GenContext)ctx.getGenContext();
		Enumeration elementCollection = (Enumeration)arguments[0].evaluate(ctx);

		ElementType[] matchTypes = null;
		Object exprArg = null;

		FlexQuery typeArg = arguments[1];
		// A string second argument holds the type names, and the optional third argument holds the
		// condition. Otherwise the second argument is the condition and no type filter is passed.
		if(typeArg.getResultClass() == STRING_CLASS)
		{
			if(targetTypes != null) matchTypes = targetTypes ;
			else matchTypes = genContext.getDsmElementFactory().lookupTypes
				((String)typeArg.evaluate(ctx),"Target Element Type(s)");
			if(argumentCount > 2) exprArg = arguments[2].evaluate(ctx);
		}
		else exprArg = typeArg.evaluate(ctx);

		FlexQuery conditionExpr = null;
		try
		{
			if(exprArg instanceof String)
			{
				// An empty or blank string leaves the condition null.
				if(Messages.hasText((String)exprArg))
				 conditionExpr = genContext.getFlexQueryEvaluator().compile((String)exprArg,FlexQueryTypes.BOOLEAN_CLASS);
			}
			else
			{
				conditionExpr = (FlexQuery)exprArg;
				QueryChecker.check(conditionExpr,FlexQueryTypes.BOOLEAN_CLASS);
			}
		}
		catch(FlexQueryException e)
	    {
			// Compile and check errors are tagged with this context before being rethrown.
			e.context = "at Filter Expression";
			throw e;
	    }

		return genContext.filterEnumeration(elementCollection,matchTypes, conditionExpr);
	}
}
