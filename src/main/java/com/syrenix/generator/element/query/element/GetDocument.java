package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// getDocument(), getDocument(element)
public final class GetDocument
	extends GeneratorFunction
{
	public static void register(FunctionRegistry f) {
		f.register("getDocument",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetDocument());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The topmost ancestor of the element (of the context element without an argument):
		// the document it belongs to. An element without parent is its own document.
		if (element == null) return null;
		for (GOMElement parent = element.getParent(); parent != null; parent = parent.getParent())
			element = parent;

		return element;
	}
}
