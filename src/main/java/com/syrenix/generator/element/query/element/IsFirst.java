/*
 * Registers isFirst with zero or one argument and evaluates it to whether an iterator stands at
 * its first item. The iterator comes from the argument or, when there is none, from the generator
 * context, the same way getPosition and isLast find theirs.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.StockIterator;

// isFirst(), isFirst(iterator)
public final class IsFirst
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// The optional parameter is declared with GOMIterator.CLASS as its type.
		f.register("isFirst",
				new ParamInfo[][] { {}, { new ParamInfo("iterator", GOMIterator.CLASS) } },
				GeneratorConstants.FUNCTION_CATEGORY, new IsFirst());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// With an argument, the value at index 0 is the iterator. It is cast to StockIterator so
		// isFirstItem can be called.
		StockIterator it = (StockIterator)(argumentCount > 0 ?
				arguments[0].evaluate(ctx) :
				((GOMContext)ctx.getGenContext()).getIterator());

		// True at the first item of the iterator (of the innermost one without an argument); false
		// outside any iteration.
		return (it != null) ? (it.isFirstItem() ? Boolean.TRUE : Boolean.FALSE) : Boolean.FALSE;
	}
}
