package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.AbstractFlexQuery;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.util.ListUtils;

/**
 * The `getOptions` flex-query for Javadoc.
 * 
 *
 */
public final class GetOptionsFunction extends AbstractFlexQuery {

	/**
	 * Creates this func object and registers it.
	 * 
	 * @param registry The query registry.
	 */
	public static void register(FunctionRegistry registry) {		
		registry.addFunction(
			"getOptions",
			new QueryParam[] {QueryParams.nameParam},
			
			DocletConstants.templateTypes,
			new GetOptionsFunction());
	}
	
	/**
	 * Constructor.
	 */
	public GetOptionsFunction() {
		// Declares an Enumeration result; every path below returns one and never null.
		super(ENUMERATION_CLASS);
	}
	
	/**
	 * Evaluates this function.
	 */
	public Object evaluate(EvaluationContext qctx) throws ApiException {
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)qctx.getContext()).getDSM();
		
		if (dsm == null) {
			return ListUtils.EMPTY_ENUMERATION;
		}
		
		//	Get the option name.
		String optName = (String)arguments[0].evaluate(qctx);
		
		// Each item is the String[] of one occurrence of the option, in command-line order.
		return dsm.getOptionValues(optName);
	}
}
