package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Flex query checkPredecessorByType().
 */
public final class CheckPredecessorByType extends BooleanQuery {

	private ElementType[] cachedTypes = null;

	/**
	 * Register the flex query.
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("checkPredecessorByType", new ParamInfo[][] {
			new ParamInfo[] { ElementArgs.TYPE_NAME }, 
			new ParamInfo[] { ElementArgs.ELEMENT, ElementArgs.TYPE_NAME } }, 
			GeneratorConstants.CATEGORY, new CheckPredecessorByType());
	}

	/**
	 * Cache the type path, if possible.
	 * @return this flex query
	 * @throws FlexQueryException if the constant type names cannot be
	 *   resolved
	 */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		// The type name is the last argument in both overloads.
		FlexQuery script = arguments[argumentCount - 1];
		if (!script.isConstant(cxt))
			return this;
		Object rep = cxt.getTypeRegistry();
		if (rep == null)
			return this;
		TypeRegistry registry = (TypeRegistry)rep;
		try {
			cachedTypes = registry.lookupTypesChecked(
					(String)script.evaluate(cxt), true);
		} catch (SyreNixException e) {
			// Constant names that cannot be resolved fail at simplify time and are reported at the
			// argument's location.
			throw new FlexQueryException(e, script.getLocation());
		}
		return this;
	}
	
	/**
	 * Evaluate this flex query.
	 * 
	 * @param cxt current flex context
	 * @return boxed {@code true} value in case the method can successfully 
	 *   find needed predecessor, boxed {@code false} value otherwise 
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		ElementNode start_node;
		ElementType[] paths;
		// With cached types, the type name argument is not evaluated.
		if (cachedTypes != null) {
			start_node = argumentCount == 1 ? 
				((GenContext)cxt.getGenContext()).currentElement() : 
				(ElementNode)arguments[0].evaluate(cxt);
			// No start node means no predecessor, hence FALSE.
			if (start_node == null)
				return Boolean.FALSE;
			paths = cachedTypes;
		} else {
			String path;
			if (argumentCount == 1) {
				start_node = ((GenContext)cxt.getGenContext()).currentElement();
				path = (String)arguments[0].evaluate(cxt);
			} else {
				start_node = (ElementNode)arguments[0].evaluate(cxt);
				path = (String)arguments[1].evaluate(cxt);
			}
			if (start_node == null)
				return Boolean.FALSE;
			// Without a cache, lookup uses the start node's registry on every call.
			paths = start_node.getRegistry().lookupTypesChecked(path, true);
		}
		return start_node.findPredecessor(paths) != null ? Boolean.TRUE : Boolean.FALSE;
	}
}
