package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQueryFunction;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.template.TemplateParamContext;

/**
 * The `hasOption` flex-query for Javadoc.
 * 
 *
 */
public final class HasOptionFunction extends FlexQueryFunction {

	/**
	 * Creates this func object and registers it.
	 * 
	 * @param registry The query registry.
	 */
	public static void register(FunctionRegistry registry) {		
		registry.addFunction(
			"hasOption",
			new QueryParam[] {QueryParams.nameParam},
			
			DocletConstants.templateTypes,
			new HasOptionFunction());
	}
	
	/**
	 * Constructor.
	 */
	public HasOptionFunction() {
	}
	
	/**
	 * Evaluates this function.
	 */
	public Object evaluate(EvaluationContext qctx) throws ApiException {
		// A DSM of another type throws ClassCastException; only a missing DSM yields false.
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)qctx.getContext()).getDSM();
		
		if (dsm == null) {
			return Boolean.FALSE;
		}
		
		//	Get the option name.
		String optName = (String)arguments[0].evaluate(qctx);
		
		// Names match exactly as javadoc reports them, including any leading dash.
		return dsm.hasOption(optName)? Boolean.TRUE : Boolean.FALSE;
	}
}
