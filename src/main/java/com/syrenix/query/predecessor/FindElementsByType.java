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
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

import java.util.Vector;

/**
 * Implements protocol findElementByType() that allows finding elements
 * among the given ones by type path and optional filter.
 */
public final class FindElementsByType extends GeneratorFunction {

	/**
	 * Set in simplify from a constant type name. Null means each evaluation looks the name up.
	 */
	private ElementType[] cachedTypes = null;

	/**
	 * Register flex query findElementByType().
	 * @param registrar flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("findElementByType", 
			new ParamInfo[][] {
				new ParamInfo[] { ElementArgs.SOURCE, ElementArgs.TYPE_NAME },
				new ParamInfo[] { ElementArgs.SOURCE, ElementArgs.TYPE_NAME, 
					ElementArgs.FILTER },
				new ParamInfo[] { ElementArgs.SOURCE_LIST, ElementArgs.TYPE_NAME }, 
				new ParamInfo[] { ElementArgs.SOURCE_LIST, ElementArgs.TYPE_NAME, 
					ElementArgs.FILTER },
		}, GeneratorConstants.CATEGORY,
			new FindElementsByType());
	}

	/** Cache the type list when the type name is a constant. */
	public FlexQuery simplify(EvalContext cxt) throws FlexQueryException {
		// The type name is the second argument in all four overloads. The first is the source, and
		// the optional third is the filter.
		FlexQuery clause = arguments[1];
		if (clause.isConstant(cxt)) {
			Object rep = cxt.getTypeRegistry();
			if (rep != null) {
				TypeRegistry registry = (TypeRegistry)rep;
				try {
					cachedTypes = registry.lookupTypesChecked(
							(String)clause.evaluate(cxt), true);
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, clause.getLocation());
				}
			}
		}
		return this;
	}
	
	/**
	 * Calculate the flex query.
	 * @param cxt current flex query evaluation context
	 * @return the matching elements or {@code null}
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		GenContext gcxt = (GenContext)cxt.getGenContext();

		// A null source returns null before the type name is evaluated or looked up.
		Object children = arguments[0].evaluate(cxt);
		if (children == null)
			return null;
		ElementType[] paths;
		if (cachedTypes != null)
			paths = cachedTypes;
		else {
			String descriptor = (String)arguments[1].evaluate(cxt);
			// Dynamic lookup goes through the DSM element factory, while simplify uses the context
			// registry.
			paths = gcxt.getDsmElementFactory().lookupTypesChecked(
					descriptor, true);
		}
		FlexQuery filter;
		// The filter argument evaluates to a query object that is passed on, not applied here.
		if (argumentCount > 2)
			filter = (FlexQuery)arguments[2].evaluate(cxt);
		else
			filter = null;
		// Any source that is not an Object[] is taken to be a Vector; any other type fails the
		// cast.
		return children instanceof Object[] ? gcxt.findMatchingArray(
				(Object[])children, paths, filter) :
					gcxt.findMatching((Vector)children, paths, filter);
	}
}
