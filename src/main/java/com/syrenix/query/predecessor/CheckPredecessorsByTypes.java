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
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implementation of the flex query <b>checkPredecessorsByTypes()</b>.
 */
public final class CheckPredecessorsByTypes extends BooleanQuery {

	/**
	 * One resolved type array per type-name argument. It stays null unless every type name was
	 * constant and a registry was available; evaluate then looks them all up again.
	 */
	private ElementType[][] cachedPaths = null;

	/**
	 * Register the function {@code checkPredecessorsByTypes()}.
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("checkPredecessorsByTypes", new ParamInfo[] { 
				ElementArgs.ELEMENT, 
				ElementArgs.TYPE_NAMES }, 
				GeneratorConstants.CATEGORY,
				new CheckPredecessorsByTypes());
	}
	
	/** 
	 * Cache the type lists when all of them are given as constants.
	 * @param cxt the context in which this flex query will be evaluated
	 * @return this flex query
	 */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		Object rep = cxt.getTypeRegistry();
		// The first argument is the element, so the type names are arguments 1 to argumentCount -
		// 1.
		final int type_count = argumentCount - 1;
		if (rep != null) {
			TypeRegistry registry = (TypeRegistry)rep;
			ElementType[][] result = new ElementType[type_count][];
			int constants = 0;
			for (int i = 0; i < type_count; i++) {
				FlexQuery arg = arguments[i + 1];
				if (arg.isConstant(cxt)) {
					constants++;
					try {
						result[i] = registry.lookupTypesChecked(
								(String)arg.evaluate(cxt), true);
					} catch (SyreNixException e) {
						throw new FlexQueryException(e, arg.getLocation());
					}
				}
			}
			// A partial cache is never kept, because evaluate uses either all cached arrays or
			// none.
			if (result.length == constants)
				cachedPaths = result;
		}
		return this;
	}

	/**
	 * Evaluate this flex query.
	 * @param cxt current template context
	 * @return the result of executing this flex query
	 */
	public Object evaluate(EvalContext cxt)
			throws SyreNixException {
		final int type_count = argumentCount - 1;
		if (type_count == 0)
			return Boolean.FALSE;
		ElementNode elem = (ElementNode)arguments[0].evaluate(cxt);
		if (elem == null)
			return Boolean.FALSE;
		ElementType[][] paths = cachedPaths;
		if (paths == null) { // lookup dynamically
			// Without a cache, the names are resolved against the element's own registry on every
			// call.
			TypeRegistry registry = elem.getRegistry();
			paths = new ElementType[type_count][];
			for (int i = 0; i < type_count; i++)
				paths[i] = registry.lookupTypesChecked(
					(String)arguments[i + 1].evaluate(cxt), true);
		}
		// Each search starts from the predecessor found by the previous one, so order matters.
		// With two names, the second is searched above the match of the first, and TRUE needs
		// both.
		for (int i = 0; i < type_count; i++) {
			elem = (ElementNode)elem.findPredecessor(paths[i]);
			if (elem == null)
				return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
