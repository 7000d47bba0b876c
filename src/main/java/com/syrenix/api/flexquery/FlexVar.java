package com.syrenix.api.flexquery;

/**
 * A variable passed by reference to a FlexQuery function, which may set its value.
 */
public interface FlexVar {

	void setValue(Object value);
}
