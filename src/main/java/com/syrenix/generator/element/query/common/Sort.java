/*
 * Query function sort copies the items of its first argument into an array and orders it with
 * Arrays.sort, using ArrayUtil.compare with an optional ignore-case flag.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.category.QueryChecker;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

import java.util.Arrays;
import java.util.Comparator;

// sort(o), sort(o, ignoreCase)
public final class Sort
	extends FlexQueryBase
{
	/**
	 * The declared result type is an Object array.
	 */
	public Sort() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo IGNORE_CASE = new ParamInfo("ignoreCase", BOOLEAN_CLASS);

		// Both forms share one instance; argumentCount tells sort(o) from sort(o, ignoreCase).
		f.register("sort",
				new ParamInfo[][] { { QueryParams.ARG_O }, { QueryParams.ARG_O, IGNORE_CASE } },
				null, new Sort());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The clone keeps Arrays.sort from reordering an array that toArray may hand back
		// unchanged from the argument.
		Object[] items = QueryChecker.toArray(arguments[0].evaluate(ctx)).clone();
		// With one argument ignoreCase is false, and the second argument is evaluated only when it
		// is present.
		final boolean ignoreCase = argumentCount > 1 && evaluateBoolean(ctx, 1);

		// The items of an array, Vector or Enumeration, sorted into a new array: nulls first,
		// numbers by value, strings alphabetically (see ArrayUtil.compare).
		Arrays.sort(items, new Comparator() {
			// Arrays.sort on objects is stable, so items that compare equal keep their input
			// order.
			public int compare(Object o1, Object o2) {
				return ArrayUtil.compare(o1, o2, ignoreCase);
			}
		});
		return items;
	}
}
