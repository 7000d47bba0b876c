package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQuery;

/**
 * A query that stands for another query, such as a plain reference to a template parameter.
 */
public interface WrappedQuery
	extends FlexQuery
{
	public FlexQuery getWrapped();
}
