package com.syrenix.api.flexquery;

/**
 * The arguments of a call kept together: the argument queries and their evaluated values,
 * index by index.
 */
public final class ArgumentList {

	public final FlexQuery[] queries;
	public final Object[] values;

	public ArgumentList(FlexQuery[] queries, Object[] values) {
		this.queries = queries;
		this.values = values;
	}
}
