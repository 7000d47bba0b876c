/*
 * Wraps a DSM element's value behind the Calculator interface in one of two modes, single-valued
 * or multi-valued, chosen from the element's type. Callers get one of the two shared instances
 * from forType. They then read, test or write the value of the element held in the ElementContext
 * passed to each call. The instances hold only their mode, so one instance can serve any number of
 * elements.
 */
package com.syrenix.expression;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.ArrayUtil;

public final class DSMValueAccess implements Calculator {
	private boolean arrayMode;

	static final DSMValueAccess SINGLE_VALUE = new DSMValueAccess(false);

	static final DSMValueAccess ARRAY_VALUE = new DSMValueAccess(true);

	DSMValueAccess(boolean array) {
		arrayMode = array;
	}

	/**
	 * A type whose lowest flag bit is set gets the array instance; a null type, or one with that
	 * bit clear, gets the single-value instance.
	 */
	public static final DSMValueAccess forType(DSMElementType type) {
		return type != null && (type.getFlags() & 1) != 0 ? ARRAY_VALUE
				: SINGLE_VALUE;
	}

	public boolean matches(ElementContext context,
			GeneratorContext evaluationEngine, Object value)
			throws DSMException {
		DSMElement element = context.dsmElement;
		// Array mode matches when any stored value equals the argument, and a null argument
		// matches a null entry. A null value array matches nothing.
		if (arrayMode) {
			Object[] values = element.getValues();
			if (values != null) {
				if (value != null) {
					int count = values.length;
					while (--count >= 0)
						if (value.equals(values[count]))
							return true;
				} else {
					int count = values.length;
					while (--count >= 0)
						if (values[count] == null)
							return true;
				}
			}
			return false;
		} else {
			Object singleVal = element.getValue();
			// Single mode compares with null-safe equality, so two nulls match.
			return singleVal != null ? singleVal.equals(value) : value == null;
		}
	}

	public Object getValue(ElementContext context,
			GeneratorContext evaluationEngine) throws DSMException {
		return context.dsmElement.getValue();
	}

	public Object[] getValues(ElementContext context,
			GeneratorContext evaluationEngine) throws DSMException {
		Object[] val = context.dsmElement.getValues();
		// Null is replaced by the shared empty array so callers can loop without a null check.
		return val != null ? val : ArrayUtil.EMPTY_ARRAY;
	}

	public Object getDefaultValue(ElementContext context,
			GeneratorContext evaluationEngine) throws DSMException {
		return context.dsmElement.getDefaultValue();
	}

	public Object setValue(ElementContext context, Object value)
			throws DSMException {
		return context.dsmElement.setValue(value);
	}
}
