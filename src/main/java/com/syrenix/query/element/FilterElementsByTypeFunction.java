/*
 * Registers and evaluates a filterElements variant that filters an enumeration by element types,
 * by a filter query, or by both, through the generation context's filterEnumeration. Types given
 * as a constant string are resolved once in simplify and cached in targetTypes. Otherwise evaluate
 * looks them up through the element factory on each call.
 */
package com.syrenix.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

import java.util.Enumeration;

/**
Filters an element enumeration by element types and/or a filter query.
The second argument is either a string with the target element type(s),
optionally followed by a filter query, or the filter query itself.
*/

public final class FilterElementsByTypeFunction extends FlexQueryBase
{
	private ElementType[] targetTypes = null;

	public FilterElementsByTypeFunction()
	{super(ENUMERATION_CLASS);}

	public static void registerTypeFilter(FunctionRegistry registry)
	{
		// Signatures: an enumeration with types, with types and a filter query, or with a filter
		// query alone.
		registry.register
			 ("filterElements",
			  new ParamInfo[][] {
			  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.ELEMENT_TYPES},
			  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.ELEMENT_TYPES, ElementArgs.FILTER_QUERY},
			  new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.FILTER_QUERY}
			 }, GeneratorConstants.FUNCTION_CATEGORY, new FilterElementsByTypeFunction());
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
				// With no registry nothing is cached, so evaluate resolves the types each time.
				if(typeRegistry == null) return this;
				try
				{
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
		FlexQuery conditionExpr = null;
		FlexQuery typeArg = arguments[1];
		// A string second argument is the type list, with the filter query third if given. Any
		// other second argument is taken as the filter query, and no types are passed.
		if(typeArg.getResultClass() == STRING_CLASS)
		{
			if(targetTypes != null) matchTypes = targetTypes ;
			else matchTypes = genContext.getDsmElementFactory().lookupTypes
				((String)typeArg.evaluate(ctx),"Target Element Type(s)");
			// Unlike the expression variant, the query is used as is, with no string compilation
			// and no boolean check.
			if(argumentCount > 2)
				conditionExpr = (FlexQuery)arguments[2].evaluate(ctx);
		}
		else conditionExpr = (FlexQuery)typeArg.evaluate(ctx);
		return genContext.filterEnumeration(elementCollection,matchTypes, conditionExpr);
	}
}
