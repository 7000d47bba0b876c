/*
 * Exposes a query function, hasImageProvider, that evaluates a DSM type and a class name and
 * answers Boolean.TRUE when the type's supportsClass accepts that name, otherwise Boolean.FALSE.
 * register adds it to a FunctionRegistry with these two parameters, and evaluate computes the
 * answer.
 */
package com.syrenix.e.d.a.dsm;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GeneratorConstants;

/**
 *	hasImageProvider(DSMType dsmType, String className)
 *
 *	@syrenix.desc Checks if the given DSM type supports the specified image provider class.
 */
public final class HasImageProvider extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"hasImageProvider",
			new ParamInfo []{
				new ParamInfo("dsmType", DSMType.CLASS),
				new ParamInfo("className", STRING_CLASS)
			},
			GeneratorConstants.RESULT_ALT,
			new HasImageProvider());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		DSMType object = (DSMType)this.arguments[0].evaluate(ctx);
		// A null type short-circuits to FALSE, and the class-name argument is then never
		// evaluated.
		if (object != null)
		{
			String className = (String)arguments[1].evaluate(ctx);
			if (object.supportsClass(className))
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

}
