/*
 * Registers the query function getPosition with zero or one argument and evaluates it to the item
 * number of an iterator. The iterator comes from the argument or, when there is none, from the
 * generator context.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.StockIterator;
import com.syrenix.util.ArrayUtil;

// getPosition(), getPosition(iterator)
public final class GetPosition
	extends IntegerQuery
{
	/**
	 * Both signatures share one instance. The empty one reads the context, and the other takes an
	 * iterator value; the function is filed under the generator function category.
	 */
	public static void register(FunctionRegistry f) {
		f.register("getPosition",
				new ParamInfo[][] { {}, { new ParamInfo("iterator", GOMIterator.CLASS) } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetPosition());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The argument value is cast to StockIterator to reach getItemNo. Without an argument, the
		// context is cast to GOMContext to get its current iterator.
		StockIterator it = (StockIterator)(argumentCount > 0 ?
				arguments[0].evaluate(ctx) :
				((GOMContext)ctx.getGenContext()).getIterator());

		// The number of the current item of the iterator (of the innermost one without an
		// argument), counted from 1; 0 outside any iteration.
		return (it != null) ? ArrayUtil.toInteger(it.getItemNo()) : ArrayUtil.ZERO;
	}
}
