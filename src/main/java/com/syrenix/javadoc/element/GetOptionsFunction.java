package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.util.ArrayUtil;

/**
 * The `getOptions` flex-query for Javadoc.
 * 
 *
 */
public final class GetOptionsFunction extends FlexQueryBase {

	/**
	 * Creates this func object and registers it.
	 * 
	 * @param registry The query registry.
	 */
	public static void register(FunctionRegistry registry) {		
		registry.register(
			"getOptions",
			new ParamInfo[] {QueryParams.nameParam},
			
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
	public Object evaluate(EvalContext qctx) throws SyreNixException {
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)qctx.getContext()).getDataSource();
		
		if (dsm == null) {
			return ArrayUtil.EMPTY_ENUMERATION;
		}
		
		//	Get the option name.
		String optName = (String)arguments[0].evaluate(qctx);
		
		// Each item is the String[] of one occurrence of the option, in command-line order.
		return dsm.getOptionValues(optName);
	}
}
