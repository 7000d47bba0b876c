/*
 * Exposes getStringVar, which reads a variable from a store and returns it converted by
 * QueryChecker.asString. It uses the getVar signatures. Two arguments give a store and a key, with
 * a null store falling back to the generation engine; one argument gives only the key, which is
 * looked up in the engine.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.category.QueryChecker;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;

/**
 *	getStringVar(VariableStore store, String name)
 * <br>getStringVar(String name)
 */
public final class GetStringVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "getStringVar", new GetStringVar());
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
		// No type check is made here; any value, including a missing one, goes to asString.
		return QueryChecker.asString(store.getVariable(key));
	}
}
