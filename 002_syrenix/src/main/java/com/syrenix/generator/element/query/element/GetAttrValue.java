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

// getAttrValue(attrName), getAttrValue(element, attrName)
public final class GetAttrValue
	extends FlexQueryBase
{
	public GetAttrValue() {
		super(OBJECT_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		f.register("getAttrValue",
				new ParamInfo[][] { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetAttrValue());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		String attrName = evaluateString(ctx, argumentCount - 1);

		// The value of the attribute of the element (of the context element with one argument);
		// null for no element.
		return (element != null) ? element.getAttributeValue((GOMContext)ctx.getGenContext(), attrName) : null;
	}
}
