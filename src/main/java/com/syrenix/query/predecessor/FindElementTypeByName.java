package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implements flex query findElementType().
 */
public final class FindElementTypeByName extends FlexQueryBase {

	/**
	 * Default constructor.
	 */
	public FindElementTypeByName() {
		super(GOMElementType.CLASS);
	}

	/**
	 * Register functions findElementType().
	 * @param registrar flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("findElementType", new ParamInfo[] 
				{ ElementArgs.ELEMENT_NAME }, 
				GeneratorConstants.CATEGORY,
				new FindElementTypeByName());
	}

	/**
	 * Looks up the element type with the given name.
	 * @param cxt current flex query context 
	 * @return the element type found for the name
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		GenContext gcxt = (GenContext)cxt.getGenContext();
		String name = (String)arguments[0].evaluate(cxt);
		// The name is resolved by the element factory of the generator context, not by the context
		// registry used by the other queries here. What a null or unknown name yields is up to
		// findTypeByName.
		return gcxt.getDsmElementFactory().findTypeByName(name);
	}
}
