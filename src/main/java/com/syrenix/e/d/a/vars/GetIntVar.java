/*
 * Exposes getIntVar, which reads a variable from a store chosen as in getVar and returns it after
 * passing it through ArrayUtil.toNumber. Only Number values are accepted.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

/**
 * @syrenix.desc getIntVar(VariableStore store, String key)
 * <br>getIntVar(String key)
 */
public final class GetIntVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "getIntVar", new GetIntVar());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		if (this.argumentCount > 1)
		{
			// With two arguments, a null store value falls back to the engine.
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
		Object value = store.getVariable(key);
		// A null or non-numeric value, such as the string "5", throws a SyreNixException naming
		// the key and the Number class; no string parsing is attempted.
		if (value instanceof Number)
		{
			value = ArrayUtil.toNumber(value);
		}
		else
		{
			throw new SyreNixException(
				Messages.format(
					"Value of variable '%1%' is not instance of '%2%' class",
					key,
					"Number"));
		}
		return value;
	}
}
