package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;

/**
 * The `hasOption` flex-query for Javadoc.
 * 
 *
 */
public final class HasOptionFunction extends FlexQueryBase {

	/**
	 * Creates this func object and registers it.
	 * 
	 * @param registry The query registry.
	 */
	public static void register(FunctionRegistry registry) {		
		registry.register(
			"hasOption",
			new ParamInfo[] {QueryParams.nameParam},
			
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
	public Object evaluate(EvalContext qctx) throws SyreNixException {
		// A DSM of another type throws ClassCastException; only a missing DSM yields false.
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)qctx.getContext()).getDataSource();
		
		if (dsm == null) {
			return Boolean.FALSE;
		}
		
		//	Get the option name.
		String optName = (String)arguments[0].evaluate(qctx);
		
		// Names match exactly as javadoc reports them, including any leading dash.
		return dsm.hasOption(optName)? Boolean.TRUE : Boolean.FALSE;
	}
}
