/*
 * The distinct function gives the items of a collection value without repeats, as a new Object
 * array.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;

import java.util.Vector;

// distinct(o)
public final class Distinct
	extends FlexQueryBase
{
	public Distinct() {
		// Declares the result type as an Object array.
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("distinct",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new Distinct());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// toArray turns the argument into items in the same way as for count, so null gives no
		// items and a single value gives one.
		Object[] items = QueryChecker.toArray(arguments[0].evaluate(ctx));
		// Vector.contains compares with equals and scans the items kept so far, so Integer 1 and
		// Double 1.0 are both kept, and n items cost up to n*n/2 comparisons.
		Vector result = new Vector(items.length);

		// The first of equal items is kept, in the given order.
		for (int i = 0; i < items.length; i++)
			if (!result.contains(items[i])) result.add(items[i]);

		// The result is a new array; for example {a, b, a} gives {a, b}.
		return result.toArray();
	}
}
