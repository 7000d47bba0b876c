/*
 * Registers getOption for templates. evaluate reads the JavadocDsm from the template parameter
 * context and returns the value stored for the named option.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.template.TemplateParamContext;

public final class GetOptionFunction extends FlexQueryBase {

	public GetOptionFunction() {
		super(TEMPLATE_PARAM_CONTEXT);
	}

	public static void registerGetOption(FunctionRegistry registry) {
		registry.register("getOption", new ParamInfo[] { ContextSelectors.nameParam },
				DocletConstants.templateTypes, new GetOptionFunction());
	}

	public Object evaluate(EvalContext call) throws SyreNixException {
		TemplateParamContext context = (TemplateParamContext) call.getContext();
		JavadocDsm dsm = (JavadocDsm) context.getDataSource();
		// With no data source attached there is nothing to look up, so the option reads as null
		// instead of failing on the call below.
		if (dsm == null) {
			return null;
		}
		return dsm.getOptionValue((String) arguments[0].evaluate(call));
	}

}
