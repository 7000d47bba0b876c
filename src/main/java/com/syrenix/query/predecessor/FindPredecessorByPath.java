package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implementation of the flex query <b>findPredecessorByType()</b> that
 * takes a type name string.
 * 
 * The types are looked up once when the type name is a constant.
 */
public final class FindPredecessorByPath extends GeneratorFunction {

	/**
	 * Types are resolved once in simplify. This stays null when the type name is not constant or
	 * no registry was available.
	 */
	private ElementType[] cachedTypes = null;

	/**
	 * Register the function {@code findPredecessorByType()}.
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("findPredecessorByType", new ParamInfo[][] {
				new ParamInfo[] {  ElementArgs.TYPE_NAME },
				new ParamInfo[] { ElementArgs.ELEMENT, ElementArgs.TYPE_NAME } }, 
				GeneratorConstants.CATEGORY, new FindPredecessorByPath());
	}

	/** Initialize the cache. */
	public FlexQuery simplify(EvalContext cxt)
			throws FlexQueryException {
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
			// A lookup failure is reported at the type name's location, during simplify rather
			// than evaluation.
			throw new FlexQueryException(e, script.getLocation());
		}
		return this;
	}
	
	/**
	 * Evaluate this flex query.
	 * 
	 * @param cxt current flex context
	 * @return the predecessor found, or {@code null}
	 */
	public Object evaluate(EvalContext cxt)
			throws SyreNixException {
		ElementNode start_node;
		ElementType[] paths;
		// With a cache, the type name argument is never evaluated; only the start node is.
		if (cachedTypes != null) {
			if (argumentCount == 1)
				start_node = ((GenContext)cxt.getGenContext())
						.currentElement();
			else
				start_node = (ElementNode)arguments[0].evaluate(cxt);
			if (start_node == null)
				return null;
			paths = cachedTypes;
		} else {
			String path;
			if (argumentCount == 1) {
				start_node = ((GenContext)cxt.getGenContext())
						.currentElement();
				path = (String)arguments[0].evaluate(cxt);
			} else {
				start_node = (ElementNode)arguments[0].evaluate(cxt);
				path = (String)arguments[1].evaluate(cxt);
			}
			if (start_node == null)
				return null;
			// Resolved against the start node's registry on every call.
			paths = start_node.getRegistry().lookupTypesChecked(path, true);
		}
		return start_node.findPredecessor(paths);
	}
}
