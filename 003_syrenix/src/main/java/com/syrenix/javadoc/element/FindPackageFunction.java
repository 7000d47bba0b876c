package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMFunction;

/** Implements the findPackage() function, which returns
 *  the element for the package with the specified name.
 */
public final class FindPackageFunction extends GOMFunction {

	/**
	 * Registered for element contexts under the name findPackage with a single name argument.
	 */
	public static void register(FunctionRegistry reg) {
		reg.addFunction("findPackage",
				new QueryParam [] { QueryParams.nameParam },
				DocletConstants.elementTypes, new FindPackageFunction());
	}
	
	/**
	 * The context's DSM is cast to JavadocDsm; whatever findPackage returns for the name is passed
	 * straight to createElement.
	 */
	public Object evaluate(EvaluationContext ctx)
	throws ApiException {
		GOMContext gomCtx = (GOMContext)ctx.getContext();
		JavadocDsm dsm = (JavadocDsm)gomCtx.getDSM();
		
		return gomCtx.createElement(
				dsm.findPackage((String)args[0].evaluate(ctx)));
	}
}
