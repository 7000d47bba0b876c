/*
 * Compiles the inherited expression once in prepare. When the compiled query is constant, prepare
 * evaluates it right away and keeps only the value. evaluate then either runs the live query
 * against the generation context or returns the stored value. prepare must run before evaluate.
 */
package com.syrenix.generator.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryCompiler;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.HyperKey;

/**
  * Holds a FlexQuery, or its precomputed value when the query is constant
  */

public final class QueryValue extends HyperKey {

    QueryValue( ) {
    }

    private FlexQuery  query;
    private Object value;
    boolean isArray;

    private String name;  // error context
    private TemplateLocation template;

    void prepare( com.syrenix.element.TemplateImpl temp, TemplateLocation location, String errorContext ) 
	    throws GeneratorException
    {
	template = location;
	name = errorContext;
	value = null;
	query = temp.createQueryForTemplate(expression, location, errorContext);
	if (query != null)  {
	    // isArray follows the query's result class; when no query is compiled it is false, and
	    // evaluate returns null.
	    isArray = query.getResultClass().isArray();
	    try {
		FlexQueryCompiler engine = temp.getQueryEngine();
		if (query.isConstant(engine))  {
		    value = engine.evaluate(query);
		    query = null; // no need to keep query anymore...
		}
	    }
	    catch (FlexQueryException ex )  {
		throw FlexQueryUtils.wrapException(ex, location, errorContext);
	    }
	}
	else isArray = false;
    }

    Object evaluate( GenContext context )
	    throws GeneratorException
    {
	if (query != null)  {
	    try {
		return context.evaluateObject(query);
	    }
	    catch (FlexQueryException ex )  {
		// The location and error context saved by prepare label any evaluation failure.
		throw FlexQueryUtils.wrapException(ex, template, name);
	    }
	}
	else  return value;
    }
}
