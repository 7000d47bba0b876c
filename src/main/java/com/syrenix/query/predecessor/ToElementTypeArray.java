package com.syrenix.query.predecessor;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.query.ElementArgs;

/**
 * Implements protocol getElementTypes() that converts its argument (an array
 * of element types, a type name string, an array of objects or a single
 * element type) into an array of element types.
 */
public final class ToElementTypeArray extends FlexQueryBase {

	/**
	 * Default constructor.
	 */
	public ToElementTypeArray() {
		super(GOMElementType.ARRAY);
	}

	/**
	 * Register flex query getElementTypes().
	 * @param registrar flex query registrar
	 */
	public static void register(FunctionRegistry registrar) {
		registrar.register("getElementTypes", new ParamInfo[][] { 
				new ParamInfo[] { 
					new ParamInfo("elementTypes", OBJECT_ARRAY_CLASS)} 
				, 
				new ParamInfo[] { ElementArgs.SOURCES },
			}, 
			2, GeneratorConstants.CATEGORY,
			new ToElementTypeArray());
	}

	/**
	 * Calculate the flex query.
	 * @param cxt current flex query evaluation context
	 * @return array of ElementType or {@code null}
	 */
	public Object evaluate(EvalContext cxt) throws SyreNixException {
		// Stays null for a null argument, an unsupported argument type, or an array holding no
		// element types.
		ElementType[] types = null;
		final Object arg = arguments[0].evaluate(cxt);
		if (arg instanceof ElementType[])
			types = (ElementType[])arg;
		else if (arg instanceof String) {
			// A type name string is resolved through the context registry.
			types = ((TypeRegistry)cxt.getTypeRegistry()).lookupTypesChecked(
					(String)arg, true);
		} else if (arg instanceof Object[]) {
			final Object[] sources = (Object[])arg;
			// count element types in array
			int items = 0;
			final int len = sources.length;
			// The first pass counts element types so the result has exact size; all other entries
			// are dropped.
			for (int i = len; --i >= 0; )
				if (sources[i] instanceof ElementType)
					items++;
			if (items > 0) {
				types = new ElementType[items];
				// Filling from the end with types[--items] keeps source order. For [A, "x", B], B
				// goes to slot 1 and then A to slot 0.
				for (int i = len; --i >= 0; ) {
					final Object src = sources[i];
					if (src instanceof ElementType) {
						types[--items] = (ElementType)src;
					}
				}
			}
		} else if (arg instanceof ElementType)
			types = new ElementType[] { (ElementType)arg };
		return types;
	}
}
