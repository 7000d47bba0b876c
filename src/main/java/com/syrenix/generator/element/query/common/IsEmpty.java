/*
 * Query function isEmpty evaluates one argument of any type and decides emptiness by testing its
 * runtime type in turn, returning a shared Boolean constant.
 */
package com.syrenix.generator.element.query.common;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.query.QueryParams;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

// isEmpty(o)
public final class IsEmpty
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("isEmpty",
				new ParamInfo[] { QueryParams.ARG_O },
				null, new IsEmpty());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The type tests run in order, and a primitive array such as int[] is not an Object[], so
		// it reaches the last branch and counts as not empty.
		Object obj = arguments[0].evaluate(ctx);
		// For an Enumeration only hasMoreElements is called, which takes no item, so the
		// enumeration is not advanced by this test.
		boolean empty;

		// Null, "", an empty array, collection or map, and an Enumeration with no (further)
		// items are empty; any other value is not.
		if (obj == null) empty = true;
		else if (obj instanceof String) empty = ((String)obj).length() == 0;
		else if (obj instanceof Object[]) empty = ((Object[])obj).length == 0;
		else if (obj instanceof Collection) empty = ((Collection)obj).isEmpty();
		else if (obj instanceof Map) empty = ((Map)obj).isEmpty();
		else if (obj instanceof Enumeration) empty = !((Enumeration)obj).hasMoreElements();
		else empty = false;

		return empty ? Boolean.TRUE : Boolean.FALSE;
	}
}
