/*
 * Query function getChildren walks the children of an element's DSM element, wraps each in a GOM
 * element through the generator context, and returns them in order as an Enumeration.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

// getChildren(), getChildren(element)
public final class GetChildren
	extends FlexQueryBase
{
	/**
	 * The result type is Enumeration, which matches both the empty enumeration and the
	 * Vector.elements() that evaluate returns.
	 */
	public GetChildren() {
		super(ENUMERATION_CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		f.register("getChildren",
				new ParamInfo[][] { {}, { ElementArgs.ELEMENT } },
				GeneratorConstants.FUNCTION_CATEGORY, new GetChildren());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The GOMContext is needed to create a GOM element for each DSM child.
		GOMContext context = (GOMContext)ctx.getGenContext();
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount);

		// The children of the element (of the context element without an argument), in order,
		// as GOM elements; no element has none.
		if (element == null) return ArrayUtil.EMPTY_ENUMERATION;

		// The children are collected into a Vector first, so the DSM child enumeration is read to
		// its end during this call and the result does not depend on it.
		Vector children = new Vector();
		for (Enumeration en = element.getDSMElement().getChildren(); en.hasMoreElements();)
			children.add(context.createElement((DSMElement)en.nextElement()));

		// An Enumeration can be walked only once, so a query that needs the children twice has to
		// call getChildren again.
		return children.elements();
	}
}
