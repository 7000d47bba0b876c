/*
 * Exposes instanceOfClass, which evaluates any value and a class name and returns Boolean.TRUE or
 * FALSE according to the generation context's isInstanceOf test. register declares a value
 * argument and a string argument.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

/**
 *	@syrenix.desc instanceOfClass(Object value, String className)
 */
public final class InstanceOfClass extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"instanceOfClass",
			new ParamInfo []{
				ElementArgs.ANY_VALUE_ARG,
				ElementArgs.STRING_ARG
			},
			GeneratorConstants.RESULT_DEFAULT,
			new InstanceOfClass());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		// The value is evaluated before the class name, and both are passed to isInstanceOf
		// unchanged.
		return
			((GenContext)ctx.getGenContext())
				.isInstanceOf(
					this.arguments[0].evaluate(ctx),
					(String)this.arguments[1].evaluate(ctx))
				? Boolean.TRUE
				: Boolean.FALSE;
	}
}
