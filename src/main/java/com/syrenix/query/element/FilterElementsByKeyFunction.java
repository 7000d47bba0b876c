/*
 * Registers filterElementsByKey. When evaluated, it passes the element enumeration, a key query
 * and an optional second query to the generation context's distinctEnumeration.
 */
package com.syrenix.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

import java.util.Enumeration;

/**
Filters an element enumeration by a key query, with an optional additional query.
*/

public final class FilterElementsByKeyFunction extends FlexQueryBase
{
	public FilterElementsByKeyFunction()
	{super(ENUMERATION_CLASS);} 

	public static void registerKeyFilter(FunctionRegistry registry)
	{
		// Two signatures: an enumeration and a key query, or those plus an extra query.
		registry.register
		("filterElementsByKey",
		 new ParamInfo[][] {
			new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION,ElementArgs.KEY_QUERY},
			new ParamInfo[] {ElementArgs.ELEMENT_ENUMERATION, ElementArgs.KEY_QUERY, ElementArgs.OPTIONAL_QUERY}
		 }, 
		 GeneratorConstants.FUNCTION_CATEGORY, new FilterElementsByKeyFunction());
	}

	public Object evaluate(EvalContext ctx) throws SyreNixException
	{
		GenContext genContext = (GenContext)ctx.getGenContext();
		Enumeration collection = (Enumeration)arguments[0].evaluate(ctx);
		// The query arguments evaluate to FlexQuery objects, not to per-element values.
		FlexQuery keyQuery = (FlexQuery)arguments[1].evaluate(ctx);
		// With only two arguments, the second query is null.
		FlexQuery filterQuery = (argumentCount > 2? (FlexQuery)arguments[2].evaluate(ctx): null);
		return genContext.distinctEnumeration(collection,keyQuery, filterQuery);
	}
}
