/*
 * Exposes traceVars, which returns the listVariables result of either the engine or a given store
 * for a name prefix. It registers through RemoveVars.registerFunction and reads its arguments the
 * same way as removeVars: a string-typed first argument is the prefix, and any other first
 * argument is the store.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;

/**
 *	@syrenix.desc traceVars(VariableStore store, String prefix)
 * <br>traceVars(String prefix)
 */
public final class TraceVars extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		RemoveVars.registerFunction(registry, "traceVars", new TraceVars());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store = null;
		String prefix = null;
		if (this.argumentCount > 0)
		{
			// a string first argument is the prefix, otherwise it is the store
			if (this.arguments[0].getResultClass() == STRING_CLASS)
			{
				prefix = (String)this.arguments[0].evaluate(ctx);
			}
			else
			{
				store = (VariableStore)arguments[0].evaluate(ctx);
				if (this.argumentCount > 1)
				{
					prefix = (String)this.arguments[1].evaluate(ctx);
				}
			}
		}
		// A null or absent store falls back to the generation engine, and a missing prefix is
		// passed to listVariables as null.
		if (store == null)
		{
			store = ((GenContext)ctx.getGenContext()).getEngine();
		}
		return store.listVariables(prefix);
	}
}
