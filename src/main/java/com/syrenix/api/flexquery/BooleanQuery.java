package com.syrenix.api.flexquery;

/**
 * Base of the queries that give Boolean values.
 */
public abstract class BooleanQuery extends FlexQueryBase {

	public BooleanQuery() {
		super(BOOLEAN_CLASS);
	}
}
