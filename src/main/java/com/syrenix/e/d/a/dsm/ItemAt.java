/*
 * Exposes itemAt, a query function that evaluates an iterator argument and returns whatever the
 * iterator's getItemAt yields for an integer position. register declares the iterator and position
 * parameters.
 */
package com.syrenix.e.d.a.dsm;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.element.GeneratorConstants;

/**
 *	@syrenix.desc Returns n-th element of given iterator.
 * itemAt(GOMIterator iterator, int position)
 */
public final class ItemAt extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"itemAt",
			new ParamInfo []{
				new ParamInfo("iterator", GOMIterator.CLASS),
				new ParamInfo("pos", INTEGER_CLASS),
			},
			GeneratorConstants.RESULT_DEFAULT,
			new ItemAt());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		GOMIterator it = (GOMIterator)this.arguments[0].evaluate(ctx);
		// A null iterator yields null, and the position argument is then never evaluated.
		return it != null ? it.getItemAt(this.evaluateInt(ctx, 1)) : null;
	}
}
