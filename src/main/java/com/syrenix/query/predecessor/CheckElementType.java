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
 * Implementation of the flex query checkElementType() that checks whether
 * an element node or the current node is an instance of any of the given
 * types.
 */
public final class CheckElementType extends GeneratorFunction {

	/**
	 * Filled by lookupTypesByExpression from a constant expression. Null means the expression is
	 * looked up on each call.
	 */
	private ElementType[] cachedTypes = null;

	/**
	 * Register flex query checkElementType().
	 * @param registrar flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("checkElementType", new ParamInfo[][] {
				new ParamInfo[] { ElementArgs.TYPE_NAME }, 
				new ParamInfo[] { ElementArgs.ELEMENT, ElementArgs.TYPE_NAME } }, 
				GeneratorConstants.CATEGORY, new CheckElementType());
	}

	/**
	 * Optimize the type path, if possible.
	 * @param cxt flex query evaluation context 
	 * @return this
	 */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		// The type expression is the last argument in both overloads.
		FlexQuery script = arguments[argumentCount - 1];
		if (script.isConstant(cxt)) {
			Object rep = cxt.getTypeRegistry();
			if (rep != null) {
				TypeRegistry registry = (TypeRegistry)rep;
				try {
					cachedTypes = registry.lookupTypesByExpression(
							(String)script.evaluate(cxt));
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, script.getLocation());
				}
			}
		}
		return this;
	}
	
	/**
	 * Evaluate this flex query.
	 * 
	 * @param cxt current flex context
	 * @return the checked element node, in case it matches, or
	 *   {@code null} otherwise
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		if (cachedTypes != null) {
			ElementNode elem = argumentCount == 1 ? 
					((GenContext)cxt.getGenContext()).currentElement() :
					(ElementNode)arguments[0].evaluate(cxt);
			// On a match the element itself is returned rather than a boolean. Null covers both a
			// missing element and no match.
			return elem != null && elem.matchesAny(
					cachedTypes) ? elem : null;
		}
		ElementNode elem;
		String names;
		if (argumentCount == 1) {
			elem = ((GenContext)cxt.getGenContext()).currentElement();
			names = (String)arguments[0].evaluate(cxt);
		} else {
			elem = (ElementNode)arguments[0].evaluate(cxt);
			names = (String)arguments[1].evaluate(cxt);
		}
		// Without a cache, the expression is resolved against the element's registry on each call.
		return elem != null && elem.matchesAny(
				elem.getRegistry().lookupTypesByExpression(
				names)) ? elem : null;
	}
}
