/*
 * Exposes removeVar, which deletes one variable from a store chosen as in getVar, where a null or
 * absent store means the generation engine, and returns Boolean.TRUE or FALSE from
 * removeVariable's result.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;

/**
 *	@syrenix.desc removeVar(VariableStore store, String key)
 * <br>removeVar(String key)
 */
public final class RemoveVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "removeVar", new RemoveVar());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		if (this.argumentCount > 1)
		{
			store = (VariableStore)arguments[0].evaluate(ctx);
			if (store == null)
			{
				store = ((GenContext)ctx.getGenContext()).getEngine();
			}
			key = (String)this.arguments[1].evaluate(ctx);
		}
		else
		{
			store = ((GenContext)ctx.getGenContext()).getEngine();
			key = (String)this.arguments[0].evaluate(ctx);
		}
		// The key is passed as evaluated, and the boolean comes straight from removeVariable.
		return store.removeVariable(key) ? Boolean.TRUE : Boolean.FALSE;
	}
}
