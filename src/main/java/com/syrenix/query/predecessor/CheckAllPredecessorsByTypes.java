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
 * Implementation of the flex query <b>checkPredecessorsByTypes()</b>,
 * calculated on the current node.
 */
public final class CheckAllPredecessorsByTypes extends BooleanQuery {

	/**
	 * Set only when every argument is a constant type name and a registry was available. Null
	 * means every evaluation looks the names up.
	 */
	private ElementType[][] cachedPaths = null;

	/**
	 * Register the function {@code checkPredecessorsByTypes()}.
	 * @param registrar the flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("checkPredecessorsByTypes", new ParamInfo[] {  
				ElementArgs.TYPE_NAMES }, 
				GeneratorConstants.CATEGORY,
				new CheckAllPredecessorsByTypes());
	}
	
	/** 
	 * Cache the type lists when all of them are given as constants.
	 * @param cxt the context in which this flex query will be evaluated
	 * @return this flex query
	 */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		Object rep = cxt.getTypeRegistry();
		if (rep != null) {
			TypeRegistry registry = (TypeRegistry)rep;
			// Every argument is a type name here; unlike CheckPredecessorsByTypes, there is no
			// element argument.
			ElementType[][] result = new ElementType[argumentCount][];
			int constants = 0;
			for (int i = 0; i < argumentCount; i++) {
				FlexQuery arg = arguments[i];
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
			// Nothing is kept unless all names were constant, since evaluate cannot mix cached and
			// looked-up arrays.
			if (argumentCount == constants)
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
		final int type_count = argumentCount;
		if (type_count == 0)
			return Boolean.FALSE;
		// The chain always starts at the current element of the generator context.
		ElementNode elem = ((GenContext)cxt.getGenContext()).currentElement();
		ElementType[][] paths = cachedPaths;
		if (paths == null) { // lookup dynamically
			TypeRegistry registry = elem.getRegistry();
			paths = new ElementType[type_count][];
			for (int i = 0; i < argumentCount; i++)
				paths[i] = registry.lookupTypesChecked(
					(String)arguments[i].evaluate(cxt), true);
		}
		// Each search starts from the previous match, and the first miss yields FALSE.
		for (int i = 0; i < type_count; i++) {
			elem = (ElementNode)elem.findPredecessor(paths[i]);
			if (elem == null)
				return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
