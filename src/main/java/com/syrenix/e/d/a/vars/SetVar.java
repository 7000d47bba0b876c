/*
 * Exposes setVar, which stores a value under a key in a variable store and returns that same
 * value, so a setVar call can sit inside a larger expression. Three signatures are registered: key
 * and value, store with key and value, and optional store with key and value.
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
 * setVar(VariableStore store, String key, Object value)
 * <br>setVar(String key, Object value)
 */
public final class SetVar extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"setVar",
			new ParamInfo [][]{
				new ParamInfo []{
					ElementArgs.NAME_ARG,
					ElementArgs.VALUE_ARG
				},
				new ParamInfo []{
					ElementArgs.STORE_ARG,
					ElementArgs.NAME_ARG,
					ElementArgs.VALUE_ARG
				},
				new ParamInfo []{
					ElementArgs.OPTIONAL_STORE_ARG,
					ElementArgs.NAME_ARG,
					ElementArgs.VALUE_ARG
				}
			},
			GeneratorConstants.RESULT_DEFAULT,
			new SetVar());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		Object value;
		// Three arguments mean a store was given, and a null store falls back to the generation
		// engine.
		if (this.argumentCount > 2)
		{
			store = (VariableStore)arguments[0].evaluate(ctx);
			if (store == null)
			{
				store = ((GenContext)ctx.getGenContext()).getEngine();
			}
			key = (String)this.arguments[1].evaluate(ctx);
			value = this.arguments[2].evaluate(ctx);
		}
		else
		{
			store = ((GenContext)ctx.getGenContext()).getEngine();
			key = (String)this.arguments[0].evaluate(ctx);
			// In the two-argument form, the key is argument 0 and the value is argument 1.
			value = this.arguments[1].evaluate(ctx);
		}
		// The value is stored before it is returned, so the caller receives exactly what was set,
		// including null.
		store.setVariable(key, value);
		return value;
	}
}
