package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.AbstractFlexQuery;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.template.TemplateParamContext;

/** Implements getOption() function, which takes one argument - 
 * the name of the option to retrieve. Returns the value of this
 * option, or null when no javadoc DSM is available.
 */
public final class GetOptionFunction extends AbstractFlexQuery {
	public GetOptionFunction () { super(DEFAULT_TYPE); }
	
	/**
	 * Registered for template types, not element types, so the context here is a
	 * TemplateParamContext.
	 */
	public static void register(FunctionRegistry reg) {
		reg.addFunction("getOption", 
				new QueryParam[] { QueryParams.nameParam },
				DocletConstants.templateTypes,
				new GetOptionFunction());
	}
	
	public Object evaluate(EvaluationContext ctx)
	throws ApiException {
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)ctx.getContext()).getDSM();
		// Without a DSM in the context the result is null, and the option name argument is not
		// evaluated at all.
		if(dsm == null) return null;
		
		return dsm.getOptionValue((String)args[0].evaluate(ctx));
	}
}
