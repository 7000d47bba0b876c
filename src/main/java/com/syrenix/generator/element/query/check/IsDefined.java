package com.syrenix.generator.element.query.check;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;

// isDefined(paramName)
public final class IsDefined
	extends BooleanQuery
{
	public static void register(FunctionRegistry f) {
		f.register("isDefined",
				new ParamInfo[] { ElementArgs.PARAM_NAME_ARG },
				GeneratorConstants.PARAM_CATEGORY, new IsDefined());
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		String paramName = (String)arguments[0].evaluate(ctx);
		TemplateParamContext context = (TemplateParamContext)ctx.getContext();

		// Tests whether the template declares a parameter of that name, whatever its value;
		// unlike getParam, an unknown name is no error.
		return (context.getParameter(paramName) != null) ? Boolean.TRUE : Boolean.FALSE;
	}
}
