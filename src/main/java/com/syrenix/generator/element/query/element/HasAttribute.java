/*
 * Registers hasAttr with one or two arguments and evaluates it to whether an element has a named
 * attribute. GetContextElement.elementOf finds the element, and the attribute name is always the
 * last argument.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// hasAttr(attrName), hasAttr(element, attrName)
public final class HasAttribute
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		// One ParamInfo instance serves as the name parameter of both signatures.
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		f.register("hasAttr",
				new ParamInfo[][] { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new HasAttribute());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// argumentCount - 1 is the number of leading element arguments. It is 0 for hasAttr(name),
		// which gives the context element, and 1 for hasAttr(element, name).
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		// The name sits at index 0 or 1, the last argument either way.
		String attrName = evaluateString(ctx, argumentCount - 1);

		// True if the element (the context element with one argument) has the attribute; false for
		// no element.
		return (element != null && element.hasAttribute(attrName)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
