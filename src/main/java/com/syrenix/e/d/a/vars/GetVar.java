/*
 * Exposes getVar, which returns the raw value of a named variable, and provides registerVar, the
 * shared registration that checkVar, getElementVar, getIntVar, getNumberVar, getStringVar and
 * removeVar call. Every function registered this way reads its arguments as a key alone, or as a
 * store followed by a key.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.generator.element.functions.ElementArgs;

/**
 * getVar(VariableStore store, String key)
 * <br> getVar(String key)
 */
public final class GetVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registerVar(registry, "getVar", new GetVar());
	}

	/**
	 * Registers one function instance under three signatures: a name argument alone, a required
	 * store plus a name, and an optional store plus a name.
	 */
	public static void registerVar(
		FunctionRegistry registry, String name, FlexQueryBase function)
	{
		registry.register(
			name,
			new ParamInfo [][]{
				new ParamInfo []{
					ElementArgs.NAME_ARG
				},
				new ParamInfo []{
					ElementArgs.STORE_ARG,
					ElementArgs.NAME_ARG
				},
				new ParamInfo []{
					ElementArgs.OPTIONAL_STORE_ARG,
					ElementArgs.NAME_ARG
				}
			},
			GeneratorConstants.RESULT_DEFAULT,
			function);
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		if (this.argumentCount > 1)
		{
			// Both store signatures take this branch, and a null store means the engine's
			// variables are used.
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
		return store.getVariable(key);
	}
}
