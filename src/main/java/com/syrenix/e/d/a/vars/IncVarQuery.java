/*
 * Adds a number to a generator variable and stores the sum. Evaluate picks a variable store, reads
 * the variable's current value and requires it to be a Number, then writes back the total as a
 * Double and returns it.
 */
package com.syrenix.e.d.a.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.util.Messages;

public final class IncVarQuery extends NumberQuery
{
	public static void registerIncVar(FunctionRegistry registry)
	{
		ParamInfo paramInfo = new ParamInfo("value", NUMBER_CLASS);
		// There are three signatures: (name, value), (store, name, value) and (element, name,
		// value). Evaluate tells them apart only by argument count, so both three-argument forms
		// cast their first argument to a VariableStore.
		registry.register(
				"incVar",
				new ParamInfo[][]
				{ 
						{ ElementArgs.NAME_ARG, paramInfo },
						{ ElementArgs.STORE_ARG, ElementArgs.NAME_ARG, paramInfo },
						{ ElementArgs.ELEMENT_ARG, ElementArgs.NAME_ARG, paramInfo },
				},
				GeneratorConstants.VARIABLE_CATEGORY, new IncVarQuery());
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		VariableStore store;
		String name;
		Number value;
		if (argumentCount > 2)
		{
			store = (VariableStore)arguments[0].evaluate(evalContext);
			if (store == null)
				store = ((GenContext)evalContext.getContext()).getEngine();
			name = (String)arguments[1].evaluate(evalContext);
			value = (Number)arguments[2].evaluate(evalContext);
		}
		else
		{
			store = ((GenContext)evalContext.getContext()).getEngine();
			name = (String)arguments[0].evaluate(evalContext);
			value = (Number)arguments[1].evaluate(evalContext);
		}
		Object existingValue = store.getVariable(name);
		// A variable that holds no Number, including one that reads back as null, fails here. The
		// store is left unchanged because the error is thrown before setVariable.
		if (!(existingValue instanceof Number))
			throw new SyreNixException(Messages.format(
					"Value of variable '%1%' is not instance of '%2%' class", name,
					"Number"));
		// The sum is always a Double, whatever type was stored before. An Integer 3 plus 2 is
		// written back as 5.0.
		Double result = new Double(((Number)existingValue).doubleValue() +
				value.doubleValue());
		store.setVariable(name, result);
		return result;
	}
}
