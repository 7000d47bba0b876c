package com.syrenix.generator.element.functions;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;

/**
 * Parameter descriptors shared by the generator functions (template parameters, variables,
 * stock sections, element maps, element filters and calls). Descriptors that share a name
 * differ by class, which is what separates the forms registered under one function name.
 */
public interface ElementArgs
	extends FlexQueryTypes
{
	// names and values
	ParamInfo NAME_ARG = new ParamInfo("name", STRING_CLASS);
	ParamInfo PARAM_NAME_ARG = new ParamInfo("paramName", STRING_CLASS);
	ParamInfo PREFIX_ARG = new ParamInfo("prefix", STRING_CLASS);
	ParamInfo STRING_ARG = new ParamInfo("className", STRING_CLASS);
	ParamInfo VALUE_ARG = new ParamInfo("value", OBJECT_CLASS);
	ParamInfo ANY_VALUE_ARG = new ParamInfo("value", OBJECT_CLASS);
	ParamInfo ARGS_VALUE_ARG = new ParamInfo("args", OBJECT_CLASS);
	ParamInfo ARGS_ARRAY_ARG = new ParamInfo("args", OBJECT_ARRAY_CLASS);

	/**
	 * The variable store: the generator context or a stock section call (a null value stands
	 * for the generator's own variables).
	 */
	ParamInfo STORE_ARG = new ParamInfo("scope", GOMContext.CLASS);
	ParamInfo OPTIONAL_STORE_ARG = new ParamInfo("scope", GOMStockSection.CLASS);
	ParamInfo ELEMENT_ARG = new ParamInfo("scope", GOMStockSection.CLASS);

	// stock sections
	ParamInfo SECTION_NAME = new ParamInfo("sectionName", STRING_CLASS);
	ParamInfo PARAM = new ParamInfo("param", OBJECT_CLASS);
	ParamInfo PARAMS = new ParamInfo("params", OBJECT_ARRAY_CLASS);

	// elements
	ParamInfo ELEMENT = new ParamInfo("element", GOMElement.CLASS);
	ParamInfo ELEMENTS = new ParamInfo("elements", ENUMERATION_CLASS);
	ParamInfo SOURCE_ELEMENTS = new ParamInfo("elements", ENUMERATION_CLASS);
	ParamInfo ELEMENT_ENUMERATION = new ParamInfo("elements", ENUMERATION_CLASS);
	ParamInfo ELEMENT_ARRAY = new ParamInfo("elements", OBJECT_ARRAY_CLASS);
	ParamInfo ELEMENT_VECTOR = new ParamInfo("elements", VECTOR_CLASS);
	ParamInfo ELEMENT_TYPES = new ParamInfo("elementTypes", STRING_CLASS);

	// element maps
	ParamInfo MAP_ID = new ParamInfo("mapId", STRING_CLASS);
	ParamInfo KEY = new ParamInfo("key", OBJECT_CLASS);
	ParamInfo KEYS = new ParamInfo("keys", OBJECT_ARRAY_CLASS);
	ParamInfo KEY_EXPR = new ParamInfo("keyExpr", STRING_CLASS);

	// queries passed as arguments (see the BooleanQuery and FlexQuery functions)
	ParamInfo KEY_QUERY = new ParamInfo("keyQuery", QUERY_CLASS);
	ParamInfo ELEMENT_FILTER = new ParamInfo("elementQuery", QUERY_CLASS);
	ParamInfo FILTER_QUERY = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
	ParamInfo OPTIONAL_QUERY = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
	ParamInfo QUERY_BY_ELEMENT = new ParamInfo("filterQuery", BOOLEAN_QUERY_CLASS);
	ParamInfo ELEMENT_CONDITION = new ParamInfo("condition", BOOLEAN_QUERY_CLASS);

	/**
	 * A filter given as a query, or (CONDITION_EXPRESSION) as the text of a boolean expression.
	 */
	ParamInfo FILTER_EXPRESSION = new ParamInfo("filterExpr", QUERY_CLASS);
	ParamInfo CONDITION_EXPRESSION = new ParamInfo("filterExpr", STRING_CLASS);
}
