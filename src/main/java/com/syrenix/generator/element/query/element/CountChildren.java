/*
 * Query function countChildren takes the element from its optional argument or from the context
 * through GetContextElement.elementOf, and counts the children of that element's DSM element.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.ArrayUtil;

// countChildren(), countChildren(element)
public final class CountChildren
	extends IntegerQuery
{
	/**
	 * The empty form lets countChildren() work on the context element; both forms go to one
	 * instance.
	 */
	public static void register(FunctionRegistry f) {
		f.register("countChildren",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new CountChildren());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// argumentCount is passed as the count, so it is 0 or 1 and elementOf reads arguments[0]
		// only in the one-argument form.
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The number of the element's children (of the context element's without an argument); null
		// for no element.
		return (element != null) ? ArrayUtil.toInteger(element.getDSMElement().getChildCount()) : null;
	}
}
