/*
 * Exposes removeVars, which removes the variables matching a prefix from a store and returns
 * removeVariablesWithPrefix's result converted by ArrayUtil.toInteger. registerFunction, which
 * traceVars also uses, declares six argument lists: a null first entry, prefix, store, store and
 * prefix, optional store, and optional store and prefix. evaluate tells the forms apart by the
 * first argument's result class and by the argument count.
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
import com.syrenix.util.ArrayUtil;

/**
 *	@syrenix.desc removeVars(VariableStore store, String prefix)
 * <br>removeVars(String prefix)
 */
public final class RemoveVars extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registerFunction(registry, "removeVars", new RemoveVars());
	}

	public static void registerFunction(
		FunctionRegistry registry,
		String name, FlexQueryBase function)
	{
		registry.register(
			name,
			new ParamInfo [][]{
				null,
				new ParamInfo [] {
					ElementArgs.PREFIX_ARG
				},
				new ParamInfo [] {
					ElementArgs.STORE_ARG,
				},
				new ParamInfo [] {
					ElementArgs.STORE_ARG,
					ElementArgs.PREFIX_ARG,
				},
				new ParamInfo [] {
					ElementArgs.OPTIONAL_STORE_ARG,
				},
				new ParamInfo [] {
					ElementArgs.OPTIONAL_STORE_ARG,
					ElementArgs.PREFIX_ARG,
				}
			},
			GeneratorConstants.RESULT_DEFAULT,
			function);
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store = null;
		String prefix = null;
		// With zero arguments both store and prefix stay null, so the engine's store is used with
		// a null prefix.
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
				// After a store argument, a second argument is the prefix; a store alone leaves
				// the prefix null.
				if (this.argumentCount > 1)
				{
					prefix = (String)this.arguments[1].evaluate(ctx);
				}
			}
		}
		// This covers both an absent store and a store argument that evaluated to null.
		if (store == null)
		{
			store = ((GenContext)ctx.getGenContext()).getEngine();
		}
		// Without a prefix argument, null is passed as the prefix. The removal result goes through
		// ArrayUtil.toInteger.
		return ArrayUtil.toInteger(store.removeVariablesWithPrefix(prefix));
	}
}
