package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.data.ElementType;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implementation of the flex query <b>findPredecessorByType()</b> that
 * takes an array of element types.
 */
public final class FindPredecessorByType extends GeneratorFunction {

	/**
	 * Register the function {@code findPredecessorByType()}.
	 * 
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		// Shared by both overloads, so the types are always the last argument.
		ParamInfo elementTypes = new ParamInfo("elementTypes",
				GOMElementType.ARRAY);
		registrar.register("findPredecessorByType", new ParamInfo[][] {
				new ParamInfo[] { elementTypes }, 
				new ParamInfo[] { ElementArgs.ELEMENT, elementTypes } }, 
				GeneratorConstants.CATEGORY,
				new FindPredecessorByType());
	}

	/**
	 * Evaluate this flex query.
	 * 
	 * @param cxt current flex context
	 * @return the predecessor found, or {@code null}
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		ElementNode start_node;
		ElementType[] paths;
		// One argument means only types were given, and the search starts at the current element.
		if (argumentCount == 1) {
			start_node = ((GenContext)cxt.getGenContext()).currentElement();
			paths = (ElementType[])arguments[0].evaluate(cxt);
		} else {
			start_node = (ElementNode)arguments[0].evaluate(cxt);
			paths = (ElementType[])arguments[1].evaluate(cxt);
		}
		// A null start node or a null type array yields null rather than a search.
		return (start_node == null || paths == null) ? null : 
			start_node.findPredecessor(paths);
	}
}
