package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// hasAttrValue(attrName, value), hasAttrValue(element, attrName, value)
public final class HasAttrValue
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		f.register("hasAttrValue",
				new ParamInfo[][] { { ATTR_NAME, ElementArgs.VALUE_ARG },
					{ ElementArgs.ELEMENT, ATTR_NAME, ElementArgs.VALUE_ARG } },
				GeneratorConstants.FUNCTION_CATEGORY, new HasAttrValue());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		ElementNode element = (ElementNode)GetContextElement.elementOf(ctx, arguments, argumentCount - 2);
		String attrName = evaluateString(ctx, argumentCount - 2);
		Object value = evaluateArgument(ctx, argumentCount - 1);

		// True if the attribute of the element (of the context element with two arguments) has
		// the value, or one of its values when it has several (ElementNode.matches); false for no
		// element.
		return (element != null && element.matches((GenContext)ctx.getGenContext(), attrName, value)) ?
				Boolean.TRUE : Boolean.FALSE;
	}
}
