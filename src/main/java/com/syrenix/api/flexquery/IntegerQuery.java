package com.syrenix.api.flexquery;

/**
 * Base of the queries that give Integer values.
 */
public abstract class IntegerQuery extends FlexQueryBase {

	public IntegerQuery() {
		super(INTEGER_CLASS);
	}
}
