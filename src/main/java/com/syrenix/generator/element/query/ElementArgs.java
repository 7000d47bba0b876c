package com.syrenix.generator.element.query;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;

/**
 * Parameter descriptors of the element-type and predecessor functions.
 */
public interface ElementArgs
	extends FlexQueryTypes
{
	ParamInfo ELEMENT = new ParamInfo("element", GOMElement.CLASS);

	/**
	 * A list of element type names (see TypeRegistry.lookupTypes); TYPE_NAMES takes any number
	 * of them, one an argument.
	 */
	ParamInfo TYPE_NAME = new ParamInfo("typeName", STRING_CLASS);
	ParamInfo TYPE_NAMES = new ParamInfo("typeNames", STRING_CLASS, TYPE_FLAG_FOUR);
	ParamInfo ELEMENT_NAME = new ParamInfo("typeName", STRING_CLASS);
	ParamInfo NAME = new ParamInfo("typeName", STRING_CLASS);
	ParamInfo UNTIL_TYPE = new ParamInfo("untilType", BOOLEAN_CLASS);
	ParamInfo SOURCES = new ParamInfo("elementType", GOMElementType.CLASS);

	ParamInfo SOURCE = new ParamInfo("elements", OBJECT_ARRAY_CLASS);
	ParamInfo SOURCE_LIST = new ParamInfo("elements", VECTOR_CLASS);
	ParamInfo FILTER = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
}
