package com.syrenix.api.flexquery;

/**
 * Base of the queries that give Number values.
 */
public abstract class NumberQuery extends FlexQueryBase {

	public NumberQuery() {
		super(NUMBER_CLASS);
	}
}
