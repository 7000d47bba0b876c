/*
 * Exposes getNumberVar, which reads a variable from a store chosen as in getVar and returns it
 * unchanged if it is a Number. This class extends NumberQuery instead of FlexQueryBase.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.util.Messages;

/**
 * @syrenix.desc getNumberVar(VariableStore store, String key)
 * <br>getNumberVar(String key)
 */
public final class GetNumberVar extends NumberQuery
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "getNumberVar", new GetNumberVar());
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
		Object value = store.getVariable(key);
		// Null and non-Number values, for instance the String "3.5", raise a SyreNixException.
		// Unlike getIntVar, no conversion is applied to an accepted value.
		if (!(value instanceof Number))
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
