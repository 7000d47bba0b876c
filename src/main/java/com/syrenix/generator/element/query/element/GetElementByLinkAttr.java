package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getElementByLinkAttr(attrName[, typeName]), getElementByLinkAttr(attrName, index[, typeName]);
// each also with the element first
public final class GetElementByLinkAttr
	extends GeneratorFunction
{
	/** The forms with the element first, and those with the value index after the name */
	private final boolean withElement;
	private final boolean withIndex;

	public GetElementByLinkAttr(boolean withElement, boolean withIndex) {
		this.withElement = withElement;
		this.withIndex = withIndex;
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);
		ParamInfo INDEX = new ParamInfo("index", INTEGER_CLASS);
		ParamInfo TYPE_NAME = new ParamInfo("typeName", STRING_CLASS);

		// One query per layout, since forms of one count differ only in their types.
		f.register("getElementByLinkAttr",
				new ParamInfo[][] { { ATTR_NAME }, { ATTR_NAME, TYPE_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementByLinkAttr(false, false));
		f.register("getElementByLinkAttr",
				new ParamInfo[][] { { ATTR_NAME, INDEX }, { ATTR_NAME, INDEX, TYPE_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementByLinkAttr(false, true));
		f.register("getElementByLinkAttr",
				new ParamInfo[][] { { ElementArgs.ELEMENT, ATTR_NAME },
					{ ElementArgs.ELEMENT, ATTR_NAME, TYPE_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementByLinkAttr(true, false));
		f.register("getElementByLinkAttr",
				new ParamInfo[][] { { ElementArgs.ELEMENT, ATTR_NAME, INDEX },
					{ ElementArgs.ELEMENT, ATTR_NAME, INDEX, TYPE_NAME } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetElementByLinkAttr(true, true));
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		int n = withElement ? 1 : 0;
		ElementNode element = (ElementNode)GetContextElement.elementOf(ctx, arguments, n);
		String attrName = evaluateString(ctx, n++);
		int index = withIndex ? evaluateInt(ctx, n++) : 0;
		String typeName = (argumentCount > n) ? evaluateString(ctx, n) : null;

		if (element == null) return null;

		// The element the reference attribute's value (its value at the index) points to, found
		// among the named types or, without them, the attribute's referenced type
		// (ElementNode.findElement); null for no element or no value.
		ElementType[] types = (typeName != null) ?
				((TypeRegistry)ctx.getTypeRegistry()).lookupTypesChecked(typeName, true) : null;
		return element.findElement((GenContext)ctx.getGenContext(), attrName, index, types);
	}
}
