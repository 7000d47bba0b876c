/*
 * Exposes callForName, which resolves a call handler by class name through the generation context
 * and runs it with zero, one or many arguments. register declares three signatures: name only,
 * name plus a single value, and name plus an array. evaluate keeps the last handler in a field and
 * reuses it while the requested name equals that handler's class name, so repeated calls with the
 * same name skip the lookup.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.util.ArgumentArrays;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.ArrayUtil;

/**
 *	@syrenix.desc callForName(String className, Object/Object[] argument)
 */
public final class CallForName extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"callForName",
			new ParamInfo [][]{
				{
					ElementArgs.STRING_ARG
				},
				{
					ElementArgs.STRING_ARG,
					ElementArgs.ARGS_VALUE_ARG
				},
				{
					ElementArgs.STRING_ARG,
					ElementArgs.ARGS_ARRAY_ARG
				}
			},
			2,
			GeneratorConstants.RESULT_DEFAULT,
			new CallForName());
	}

	// handler cached for the last requested class name
	private FlexCallHandler handler = null;

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		GenContext genCtx = (GenContext)ctx.getGenContext();
		String className = this.evaluateString(ctx, 0).trim();
		if (className.length() == 0)
		{
			throw new SyreNixException("Empty class name !");
		}
		// The cached handler is replaced whenever its class name differs from the trimmed
		// requested name; for example, a call with "a.B" after one with "a.C" fetches a new
		// handler.
		if (this.handler == null
			|| !this.handler.getClass().getName().equals(className))
		{
			this.handler = genCtx.getCallHandler(className);
		}
		Object[] argsval;
		if (this.argumentCount > 1)
		{
			Object value = this.arguments[1].evaluate(ctx);
			// An array result is used as the argument list as it is; any other value, including
			// null, is wrapped in a one-element array.
			if (value instanceof Object[])
			{
				argsval = (Object[])value;
			}
			else
			{
				argsval = new Object[1];
				argsval[0] = value;
			}
			ArgumentArrays.prepare(argsval);
		}
		else
		{
			argsval = ArrayUtil.EMPTY_ARRAY;
		}
		Object result = null;
		try
		{
			// Any Throwable from the handler, including Errors, is rethrown wrapped in a
			// SyreNixException.
			result = this.handler.execCall(genCtx, argsval);
		}
		catch (Throwable ex)
		{
			throw new SyreNixException(ex);
		}
		return result;
	}
}
