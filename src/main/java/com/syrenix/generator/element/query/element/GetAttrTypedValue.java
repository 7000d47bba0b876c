/*
 * Query functions that read one attribute of a GOM element and convert its value to a fixed type.
 * One class backs six function names: register makes one instance per name, each holding a
 * DSMTypeConstants value type and the result class it passes to the query base. evaluate takes the
 * element through GetContextElement.elementOf, fetches the attribute value with the generator
 * context, and chooses the conversion by the stored value type.
 */
package com.syrenix.generator.element.query.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.ArrayUtil;

// getAttrValue(attrName), getAttrStringValue(attrName), getAttrIntValue(attrName),
// getAttrNumberValue(attrName), getAttrBooleanValue(attrName), getAttrDateValue(attrName); each
// also (element, attrName)
public final class GetAttrTypedValue
	extends FlexQueryBase
{
	/** The DSM value type the function converts to (DSMTypeConstants) */
	private final int valueType;

	/**
	 * valueType selects the conversion branch in evaluate, and resultClass is handed to the base
	 * class as the declared result type.
	 */
	public GetAttrTypedValue(int valueType, Class resultClass) {
		super(resultClass);
		this.valueType = valueType;
	}

	// --------------------------------------------------

	public static void register(FunctionRegistry f) {
		ParamInfo ATTR_NAME = new ParamInfo("attrName", STRING_CLASS);
		// Both forms end with the attribute name, and the longer one puts the element first; all
		// six registrations share this forms array.
		ParamInfo[][] forms = { { ATTR_NAME }, { ElementArgs.ELEMENT, ATTR_NAME } };

		f.register("getAttrValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.OBJECT_TYPE, OBJECT_CLASS));
		f.register("getAttrStringValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.STRING_TYPE, STRING_CLASS));
		f.register("getAttrIntValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.INTEGER_TYPE, INTEGER_CLASS));
		f.register("getAttrNumberValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.NUMBER_TYPE, NUMBER_CLASS));
		f.register("getAttrBooleanValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.BOOLEAN_TYPE, BOOLEAN_CLASS));
		f.register("getAttrDateValue", forms, GeneratorConstants.FUNCTION_CATEGORY,
				new GetAttrTypedValue(DSMTypeConstants.DATE_TYPE, DATE_CLASS));
	}

	// --------------------------------------------------

	public Object evaluate(EvalContext ctx)
			throws SyreNixException {
		// The attribute name is always the last argument, so argumentCount - 1 is both its index
		// and the element count: one argument gives 0 (the context element), two give 1
		// (arguments[0]).
		GOMElement element = GetContextElement.elementOf(ctx, arguments, argumentCount - 1);
		String attrName = evaluateString(ctx, argumentCount - 1);
		// The generator context is cast to GOMContext for the lookup, and no lookup is made when
		// there is no element.
		Object value = (element != null) ? element.getAttributeValue((GOMContext)ctx.getGenContext(), attrName) : null;

		// The value of the attribute of the element (of the context element with one argument),
		// converted as toInt, toNumber, toBoolean, toDate and toString convert; null for no element
		// or a value that does not convert, false for the boolean getter.
		switch (valueType) {
		case DSMTypeConstants.INTEGER_TYPE:
			return ArrayUtil.toInt(value);
		case DSMTypeConstants.NUMBER_TYPE:
			return ArrayUtil.toNumber(value);
		case DSMTypeConstants.BOOLEAN_TYPE:
			return Boolean.valueOf(ArrayUtil.toBoolean(value));
		case DSMTypeConstants.DATE_TYPE:
			return ArrayUtil.toDate(value);
		case DSMTypeConstants.STRING_TYPE:
			// The null check returns null for a missing value before ArrayUtil.toStringValue is
			// reached.
			return (value != null) ? ArrayUtil.toStringValue(value) : null;
		default:
			// OBJECT_TYPE, which getAttrValue uses, lands here and returns the raw value without
			// conversion.
			return value;
		}
	}
}
