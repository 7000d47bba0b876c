/*
 * Registers findPackage, which takes one name. evaluate turns that argument into a String, asks
 * the JavadocDsm data source for the matching package element and wraps the result through the GOM
 * context. The context must be a GOMContext whose data source is a JavadocDsm, or the casts fail.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;

public final class FindPackageFunction extends GeneratorFunction {

	public static void registerFindPackage(FunctionRegistry registry) {
		registry.register("findPackage", new ParamInfo[] { ContextSelectors.nameParam },
				DocletConstants.docTypes, new FindPackageFunction());
	}

	public Object evaluate(EvalContext call) throws SyreNixException {
		GOMContext context = (GOMContext) call.getContext();
		JavadocDsm dsm = (JavadocDsm) context.getDataSource();
		return context.createElement(dsm.findPackageElement((String) arguments[0].evaluate(call)));
	}

}
