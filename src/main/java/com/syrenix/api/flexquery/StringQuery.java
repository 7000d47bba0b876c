package com.syrenix.api.flexquery;

/**
 * Base of the queries that give String values.
 */
public abstract class StringQuery extends FlexQueryBase {

	public StringQuery() {
		super(STRING_CLASS);
	}
}
