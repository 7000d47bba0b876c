package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implements protocol getElementTypes() that, given a type name string,
 * returns the array of element types looked up for it.
 */
public final class LoadElementTypes extends FlexQueryBase {

	private ElementType[] cachedTypes = null;
	
	/**
	 * Default constructor.
	 */
	public LoadElementTypes() {
		super(GOMElementType.ARRAY);
	}

	/**
	 * Register flex query getElementTypes().
	 * @param registrar flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("getElementTypes", new ParamInfo[] { 
				ElementArgs.TYPE_NAME }, 
			GeneratorConstants.CATEGORY, new LoadElementTypes());
	}

	/**
	 * Simplify this flex query (cache the parsed array of element types, if 
	 * possible).
	 * @param cxt flex query evaluation context
	 * @return this flex query
	 */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		FlexQuery query = arguments[0];
		if (query.isConstant(cxt)) {
			// With no registry, no cache is kept and the name is looked up at each evaluation.
			TypeRegistry registry = (TypeRegistry)cxt.getTypeRegistry();
			if (registry != null) {
				try {
					cachedTypes = registry.lookupTypesChecked(
							(String)query.evaluate(cxt), true);
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, query.getLocation());
				}
			}
		}
		return this;
	}
	
	/**
	 * Calculate the flex query: parse types and return an array of element
	 * types.
	 * @param cxt current flex query evaluation context
	 * @return array of ElementType or {@code null}
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		// The same cached array is returned on every call, so all callers share one instance.
		if (cachedTypes != null)
			return cachedTypes;
		String prm = (String)arguments[0].evaluate(cxt);
		// Dynamic lookup uses the context registry, not an element's registry as the predecessor
		// queries do.
		return ((TypeRegistry)cxt.getTypeRegistry()).lookupTypesChecked(prm, true);
	}
}
