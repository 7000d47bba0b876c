/*
 * The arrayConcat query function joins two or more arrays, in argument order, into one new Object
 * array.
 */
package com.syrenix.generator.element.query.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;

import java.util.Vector;

// arrayConcat(a1, a2, more_arrays, ...)
public final class ArrayConcat
	extends FlexQueryBase
{
	/**
	 * Declares the result type as an Object array.
	 */
	public ArrayConcat() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		// The third descriptor carries the flag 4, like the more_ arguments of the other functions
		// in this document that take extra values.
		f.register("arrayConcat",
				new ParamInfo[] {
					new ParamInfo("a1", OBJECT_ARRAY_CLASS),
					new ParamInfo("a2", OBJECT_ARRAY_CLASS),
					new ParamInfo("more_arrays", OBJECT_ARRAY_CLASS, 4)
				},
				null, new ArrayConcat());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		Vector items = new Vector();

		// The arrays are appended in argument order; a null array adds nothing.
		for (int i = 0; i < argumentCount; i++) {
			// Each argument is evaluated once, in order.
			Object[] a = (Object[])arguments[i].evaluate(ctx);
			for (int j = 0; a != null && j < a.length; j++)
				items.add(a[j]);
		}

		// Vector.toArray gives a new Object array; {1, 2} and {3} give {1, 2, 3}, and all-null
		// arguments give an empty array.
		return items.toArray();
	}
}
