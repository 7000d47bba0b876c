/*
 * Looks up one variable, in a given store or in the engine's variables, and returns it only when
 * it holds a Boolean, throwing otherwise.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.util.Messages;

/**
 * getBooleanVar(VariableStore store, String key)
 * <br> getBooleanVar(String key)
 */
public final class GetBooleanVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "getBooleanVar", new GetBooleanVar());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		// Two arguments mean store then key; one argument means key only, read from the engine.
		if (this.argumentCount > 1)
		{
			store = (VariableStore)arguments[0].evaluate(ctx);
			// A null store argument falls back to the engine's variables, the same as the
			// one-argument form.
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
		Object value = store.getVariable(key);
		// Only a Boolean passes. A null or unset variable throws too, so there is no default of
		// false.
		if (!(value instanceof Boolean))
		{
			throw new SyreNixException(
				Messages.format(
					"Value of variable '%1%' is not instance of '%2%' class",
					key,
					"Boolean"));
		}
		// The stored Boolean is returned unchanged.
		return value;
	}
}
