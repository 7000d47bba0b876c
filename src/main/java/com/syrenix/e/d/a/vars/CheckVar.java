/*
 * Exposes checkVar, which answers Boolean.TRUE when a variable store holds the given key. It
 * shares the getVar signatures. With two arguments the first gives the store, and a null store
 * falls back to the generation engine; with one argument the engine is used directly.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;

/**
 *	@syrenix.desc checkVar(VariableStore store, String key)
 * <br>checkVar(String key)
 */
public final class CheckVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "checkVar", new CheckVar());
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
		// Only presence is tested, as reported by hasVariable; the stored value is not read.
		return store.hasVariable(key) ? Boolean.TRUE : Boolean.FALSE;
	}
}
