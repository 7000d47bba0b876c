package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getAttribute(attrName), getAttribute(element, attrName)
public final class GetAttribute
	extends FlexQueryBase
{
	public GetAttribute() {
		super(GOMAttribute.CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		f.register("getAttribute",
				new ParamInfo[][] { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetAttribute());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		String attrName = evaluateString(ctx, argumentCount - 1);

		// The attribute of the element (of the context element with one argument) as a
		// GOMAttribute; null when the element has none or there is no element.
		return (element != null) ? element.getAttribute(attrName) : null;
	}
}
