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
 * Implementation of the flex query <b>instanceOf()</b>.
 */
public final class IsInstanceOf extends BooleanQuery {

	/**
	 * Filled by lookupTypesByExpression, unlike the predecessor queries, which use
	 * lookupTypesChecked.
	 */
	private ElementType[] cachedTypes = null;

	/**
	 * Register the function {@code instanceOf()}.
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("instanceOf", new ParamInfo[][] { 
				new ParamInfo[] { ElementArgs.TYPE_NAME }, 
				new ParamInfo[] { ElementArgs.ELEMENT, ElementArgs.TYPE_NAME } }, 
				GeneratorConstants.CATEGORY,
				new IsInstanceOf());
	}

	/** 
	 * Cache the type list, if possible.
	 * @param cxt flex query evaluation context 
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
	 * @param cxt current flex context
	 * @return boxed {@code true} if the element node is an instance of any
	 *         of the given types, boxed {@code false} otherwise
	 */
	public Object evaluate(EvalContext cxt)
			throws SyreNixException {
		// With a cache, the expression argument is never evaluated.
		if (cachedTypes != null) {
			ElementNode elem = argumentCount == 1 ? 
					((GenContext)cxt.getGenContext()).currentElement() :
					(ElementNode)arguments[0].evaluate(cxt);
			// A null element is an instance of nothing, so the result is FALSE.
			return elem == null ? Boolean.FALSE : elem.matchesAny(
					cachedTypes) ? Boolean.TRUE : Boolean.FALSE;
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
		// A null element short-circuits before any lookup.
		return elem != null && elem.matchesAny(
				elem.getRegistry().lookupTypesByExpression(names
				)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
