package com.syrenix.generator.element;

/**
 * One key of a hypertarget (or of a hyperlink looking for one): the value of a key expression,
 * which may be an array of values, any of which matches.
 */
final class FunctionArgument
{
	/**
	 * A key value meaning "no value given": the key is left out.
	 */
	static final Object UNSET = new Object();

	/**
	 * A key value meaning "taken implicitly": it is not indexed, and an argument set may drop it.
	 */
	static final Object IMPLICIT = new Object();

	/** the value, an Object[] when multiple */
	final Object value;

	/** value holds several values */
	final boolean multiple;

	/** the key matches across data source contexts */
	final boolean global;

	FunctionArgument(Object value, QueryValue key)
	{
		this.value = value;
		this.multiple = key.isArray;
		this.global = key.isGlobal();
	}
}
