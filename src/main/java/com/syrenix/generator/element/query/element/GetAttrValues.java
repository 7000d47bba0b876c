/*
 * Query function getAttrValues takes the element from an optional leading argument or from the
 * context, then returns every value of the named attribute through GOMElement.getAttributeValues
 * with the generator context.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getAttrValues(attrName), getAttrValues(element, attrName)
public final class GetAttrValues
	extends FlexQueryBase
{
	/**
	 * The declared result type is an Object array.
	 */
	public GetAttrValues() {
		super(OBJECT_ARRAY_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		// Both forms share one instance, and the attribute name comes last in each.
		f.register("getAttrValues",
				new ParamInfo[][] { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetAttrValues());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The name is the last argument, so with one argument elementOf gets a count of 0 and uses
		// the context element, and with two it evaluates arguments[0].
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		String attrName = evaluateString(ctx, argumentCount - 1);

		// All values of the attribute of the element (of the context element with one argument) as
		// an array; null for no element.
		return (element != null) ? element.getAttributeValues((GOMContext)ctx.getGenContext(), attrName) : null;
	}
}
