/*
 * Exposes getElementVar, which reads a variable from a store chosen as in getVar and returns it as
 * an ElementNode. It extends GeneratorFunction rather than FlexQueryBase but registers through the
 * same getVar signatures.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.util.Messages;

/**
 * @syrenix.desc getElementVar(VariableStore store, String varName)
 * <br>getElementVar(String varName)
 */
public final class GetElementVar extends GeneratorFunction
{
	public static void register(FunctionRegistry registry)
	{
		GetVar.registerVar(registry, "getElementVar", new GetElementVar());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		VariableStore store;
		String key;
		if (this.argumentCount > 1)
		{
			// A null store argument falls back to the engine.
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
		ElementNode element = null;
		// An ElementNode is returned as it is, a DSMElement is wrapped through the generation
		// context's createElement, and a null value gives null. Any other type raises a
		// SyreNixException naming the variable.
		if (value instanceof ElementNode)
		{
			element = (ElementNode)value;
		}
		else if (value instanceof DSMElement)
		{
			element =
				(ElementNode)
					((GenContext)ctx.getGenContext())
						.createElement((DSMElement)value);
		}
		else if (value != null)
		{
			throw new SyreNixException(
				Messages.format(
					"Value of variable '%1%' is not an element!",
					key));
		}
		return element;
	}
}
