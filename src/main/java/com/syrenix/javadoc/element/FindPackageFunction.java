/*
 * Registers a findPackage query function that takes a package name and returns the generator
 * element for that package.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;

/** Implements the findPackage() function, which returns
 *  the element for the package with the specified name.
 */
public final class FindPackageFunction extends GeneratorFunction {

	public static void register(FunctionRegistry reg) {
		reg.register("findPackage",
				new ParamInfo [] { QueryParams.nameParam },
				DocletConstants.elementTypes, new FindPackageFunction());
	}
	
	public Object evaluate(EvalContext ctx)
	throws SyreNixException {
		GOMContext gomCtx = (GOMContext)ctx.getContext();
		JavadocDsm dsm = (JavadocDsm)gomCtx.getDataSource();
		
		// The name argument is evaluated as a String, resolved by the data source's packageElement
		// lookup, then wrapped as a generator element.
		return gomCtx.createElement(
				dsm.packageElement((String)arguments[0].evaluate(ctx)));
	}
}
