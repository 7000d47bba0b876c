/*
 * Registers findElementByFilter for arrays and vectors of elements, and returns what the
 * generation context finds in the collection with the given filter query.
 */
package com.syrenix.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

import java.util.Vector;

/**
Searches an element array or vector for an element that matches the given filter query.
Returns null when the collection argument is null.
*/

public final class FindElementByFilterFunction extends GeneratorFunction
{
	public static void registerFindByFilter(FunctionRegistry registry)
	{
		registry.register
		("findElementByFilter",
		 new ParamInfo[][] {
			new ParamInfo[] {ElementArgs.ELEMENT_ARRAY, ElementArgs.FILTER_QUERY},
			new ParamInfo[] {ElementArgs.ELEMENT_VECTOR, ElementArgs.FILTER_QUERY}
		 }, 
		 GeneratorConstants.FUNCTION_CATEGORY, new FindElementByFilterFunction());
	}

	public Object evaluate(EvalContext ctx) throws SyreNixException
	{
		GenContext genContext = (GenContext)ctx.getGenContext();
		Object collection = arguments[0].evaluate(ctx);
		// A null collection returns null before the filter argument is evaluated.
		if(collection == null) return null;
		// The filter argument evaluates to a query object, which is passed on to the search.
		FlexQuery condition = (FlexQuery)arguments[1].evaluate(ctx);
		// Arrays go to findMatchingArray, and anything else is cast to Vector. Both helpers get
		// null as their second argument.
		return (collection instanceof Object[] ?
				genContext.findMatchingArray((Object[])collection,null, condition):
				genContext.findMatching((Vector)collection,null, condition));
	}
}
