package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;

/** Implements getOption() function, which takes one argument - 
 * the name of the option to retrieve. Returns the value of this
 * option, or null when no javadoc DSM is available.
 */
public final class GetOptionFunction extends FlexQueryBase {
	public GetOptionFunction () { super(OBJECT_ARRAY_CLASS); }
	
	/**
	 * Registered for template types, not element types, so the context here is a
	 * TemplateParamContext.
	 */
	public static void register(FunctionRegistry reg) {
		reg.register("getOption", 
				new ParamInfo[] { QueryParams.nameParam },
				DocletConstants.templateTypes,
				new GetOptionFunction());
	}
	
	public Object evaluate(EvalContext ctx)
	throws SyreNixException {
		JavadocDsm dsm = (JavadocDsm)((TemplateParamContext)ctx.getContext()).getDataSource();
		// Without a DSM in the context the result is null, and the option name argument is not
		// evaluated at all.
		if(dsm == null) return null;
		
		return dsm.getOptionValue((String)arguments[0].evaluate(ctx));
	}
}
