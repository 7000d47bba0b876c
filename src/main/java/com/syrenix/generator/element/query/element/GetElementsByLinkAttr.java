/*
 * Query function getElementsByLinkAttr takes an element, casts it to ElementNode, and asks
 * ElementNode.findElements for the elements its reference attribute points to, returning them as
 * an Enumeration.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.ArrayUtil;

// getElementsByLinkAttr(attrName), getElementsByLinkAttr(element, attrName)
public final class GetElementsByLinkAttr
	extends FlexQueryBase
{
	/**
	 * The declared result type is Enumeration, the same type as the empty fallback.
	 */
	public GetElementsByLinkAttr() {
		super(ENUMERATION_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);

		// Both forms share one instance; unlike getElementByLinkAttr there is no index or
		// type-name form.
		f.register("getElementsByLinkAttr",
				new ParamInfo[][] { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementsByLinkAttr());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// elementOf gets argumentCount - 1, so 0 for getElementsByLinkAttr(name) and 1 when an
		// element comes first; the cast needs the element to be an ElementNode, or it throws
		// ClassCastException.
		ElementNode element = (ElementNode)GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		// No type names are taken here, so findElements always gets null as its types argument.
		String attrName = evaluateString(ctx, argumentCount - 1);

		// The elements the values of the reference attribute of the element (of the context
		// element with one argument) point to (ElementNode.findElements); none for no element.
		return (element != null) ?
				element.findElements((GenContext)ctx.getGenContext(), attrName, null) :
				ArrayUtil.EMPTY_ENUMERATION;
	}
}
