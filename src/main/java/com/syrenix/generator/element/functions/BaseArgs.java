/*
 * Shared ParamInfo constants for registering the element-map functions, each pairing an argument
 * name with the query type it expects; implementers inherit the class constants of FlexQueryTypes.
 */
package com.syrenix.generator.element.functions;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;

/**
 * Parameter descriptors of the element-map functions.
 */
public interface BaseArgs
	extends FlexQueryTypes
{
	ParamInfo MAP_ID = new ParamInfo("mapId", STRING_CLASS);
	ParamInfo KEY = new ParamInfo("key", OBJECT_CLASS);
	ParamInfo KEYS = new ParamInfo("keys", OBJECT_ARRAY_CLASS);
	ParamInfo KEY_EXPRESSION = new ParamInfo("keyExpr", STRING_CLASS);

	ParamInfo ELEMENT = new ParamInfo("element", GOMElement.CLASS);
	ParamInfo ELEMENTS = new ParamInfo("elements", ENUMERATION_CLASS);
	/**
	 * SOURCE_ELEMENTS and ELEMENT_ENUMERATION repeat both the name and the class of ELEMENTS.
	 */
	ParamInfo SOURCE_ELEMENTS = new ParamInfo("elements", ENUMERATION_CLASS);
	ParamInfo ELEMENT_ENUMERATION = new ParamInfo("elements", ENUMERATION_CLASS);

	// queries passed as arguments (see the BooleanQuery and FlexQuery functions)
	ParamInfo ELEMENT_QUERY = new ParamInfo("keyQuery", QUERY_CLASS);
	ParamInfo KEY_QUERY = new ParamInfo("elementQuery", QUERY_CLASS);
	ParamInfo FILTER = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
	/**
	 * FILTER_QUERY repeats both the name and the class of FILTER.
	 */
	ParamInfo FILTER_QUERY = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
	/**
	 * Takes any query, not only a boolean one, under the name uniqueKeyQuery.
	 */
	ParamInfo EXTRA_FILTER = new ParamInfo("uniqueKeyQuery", QUERY_CLASS);
}
