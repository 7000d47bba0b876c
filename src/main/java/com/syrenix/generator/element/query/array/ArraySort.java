/*
 * The arraySort function returns a sorted copy of an array and can take an optional flag that
 * makes the comparison ignore case.
 */
package com.syrenix.generator.element.query.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

import java.util.Arrays;
import java.util.Comparator;

// arraySort(a), arraySort(a, ignoreCase)
public final class ArraySort
	extends FlexQueryBase
{
	public ArraySort() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		// The ignoreCase descriptor is built inside register, and only the second form uses it.
		ParamInfo IGNORE_CASE = new ParamInfo("ignoreCase", BOOLEAN_CLASS);

		// Both forms are registered under one name: the array alone, or the array followed by
		// ignoreCase. In evaluate, argumentCount tells the two apart.
		f.register("arraySort",
				new ParamInfo[][] { { QueryParams.ARG_A }, { QueryParams.ARG_A, IGNORE_CASE } },
				null, new ArraySort());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Object[] a = (Object[])arguments[0].evaluate(ctx);
		// A null array gives null, not an empty array.
		if (a == null) return null;

		// With the one-argument form the second argument is never evaluated, and the flag is
		// false.
		final boolean ignoreCase = argumentCount > 1 && evaluateBoolean(ctx, 1);

		// A sorted copy is returned; the given array stays as it is. Nulls come first, numbers
		// are ordered by value (see ArrayUtil.compare).
		Object[] sorted = a.clone();
		// Arrays.sort on objects is a stable sort, so items that compare equal keep their given
		// order.
		Arrays.sort(sorted, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ArrayUtil.compare(o1, o2, ignoreCase);
			}
		});
		return sorted;
	}
}
