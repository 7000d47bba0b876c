package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

/**
 * Reads a property of an object for a FlexQuery expression (obj.property).
 */
public interface PropertyGetter {

	Object getValue(EvalContext context, Object obj) throws SyreNixException;
}
