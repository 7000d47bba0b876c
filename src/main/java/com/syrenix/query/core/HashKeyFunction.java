/*
 * Registers HashKey with two signatures: two or more separate subkeys, or one array of subkeys.
 * Either way the subkeys are gathered into an Object array, prepared by
 * CompoundHashKey.prepareSubkeys, and turned into a CompoundHashKey.
 */
package com.syrenix.query.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.util.CompoundHashKey;

// HashKey(subkey1, subkey2, more_subkeys, ...)
// HashKey(subkeys)
public final class HashKeyFunction
	extends FlexQueryBase
{
	public HashKeyFunction() {
		super(CompoundHashKey.CLASS);
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo SUBKEY1 = new ParamInfo("subkey1", OBJECT_CLASS),
				SUBKEY2 = new ParamInfo("subkey2", OBJECT_CLASS),
				MORE_SUBKEYS = new ParamInfo("more_subkeys", OBJECT_CLASS, TYPE_FLAG_FOUR),
				SUBKEYS = new ParamInfo("subkeys", OBJECT_ARRAY_CLASS);

		f.register("HashKey",
				new ParamInfo[][] { { SUBKEY1, SUBKEY2, MORE_SUBKEYS }, { SUBKEYS } },
				null, new HashKeyFunction());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// A single argument can only come from the array signature, so its value is cast to
		// Object[]. Otherwise every argument is evaluated into a new array. For example,
		// HashKey(a, b, c) gives three subkeys.
		Object[] args = argumentCount == 1 ?
				(Object[])evaluateArgument(ctx, 0) :
				evaluateArguments(ctx);

		// A null array from the single-argument form skips preparation and is passed to
		// createInstance as is.
		if (args != null) CompoundHashKey.prepareSubkeys(args);

		return CompoundHashKey.createInstance(args);
	}
}
