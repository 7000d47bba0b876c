/*
 * Shared parameter descriptors that function classes pass to FunctionRegistry.register. Each pairs
 * a parameter name with an expected type constant inherited from FlexQueryTypes. As interface
 * fields they are implicitly public static final, so the same instances are reused by every
 * registration that names them. Some names appear twice with different types, so signatures can
 * choose the form they accept.
 */
package com.syrenix.query;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FlexQueryTypes;

public interface QueryParams
	extends FlexQueryTypes
{
	/**
	 * STRING_ARG and STR differ only in the parameter name.
	 */
	ParamInfo STRING_ARG = new ParamInfo("s", STRING_CLASS);
	ParamInfo STR = new ParamInfo("str", STRING_CLASS);
	/**
	 * STRINGS_ARRAY and STRINGS_VALUE share the name "strings" but expect an object array and a
	 * Vector respectively.
	 */
	ParamInfo STRINGS_ARRAY = new ParamInfo("strings", OBJECT_ARRAY_CLASS);
	ParamInfo STRINGS_VALUE = new ParamInfo("strings", VECTOR_CLASS);

	ParamInfo SEARCH = new ParamInfo("search", STRING_CLASS);

	ParamInfo TEXT = new ParamInfo("text", STRING_CLASS);

	ParamInfo SPEC = new ParamInfo("spec", STRING_CLASS);
	ParamInfo EXPRESSION = new ParamInfo("expr", STRING_CLASS);

	ParamInfo DELIMITER = new ParamInfo("delimiter", STRING_CLASS);
	ParamInfo DELIMITERS = new ParamInfo("delimiters", OBJECT_ARRAY_CLASS);

	ParamInfo TRIM = new ParamInfo("trim", BOOLEAN_CLASS);
	ParamInfo TRIM_LEFT = new ParamInfo("trimLeft", BOOLEAN_CLASS);
	ParamInfo TRIM_RIGHT = new ParamInfo("trimRight", BOOLEAN_CLASS);
	ParamInfo TRIM_SPACES = new ParamInfo("trimSpaces", BOOLEAN_CLASS);

	ParamInfo LEFT = new ParamInfo("left", BOOLEAN_CLASS);
	ParamInfo RIGHT = new ParamInfo("right", BOOLEAN_CLASS);

	ParamInfo UNIQUE = new ParamInfo("unique", BOOLEAN_CLASS);

	ParamInfo NUM = new ParamInfo("num", INTEGER_CLASS);
	ParamInfo INDEX = new ParamInfo("index", INTEGER_CLASS);
	ParamInfo FROM_INDEX = new ParamInfo("fromIndex", INTEGER_CLASS);
	ParamInfo TO_INDEX = new ParamInfo("toIndex", INTEGER_CLASS);

	ParamInfo STEP_VAR = new ParamInfo("stepVar", VAR_CLASS);
	ParamInfo ELEM_VAR = new ParamInfo("elemVar", VAR_CLASS);

	/**
	 * QUERY and ACCEPT_QUERY expect a boolean query type, while STEP_QUERY accepts the general
	 * query type. RepeatFunction registers with QUERY.
	 */
	ParamInfo QUERY = new ParamInfo("query", BOOLEAN_QUERY_CLASS);
	ParamInfo STEP_QUERY = new ParamInfo("stepQuery", QUERY_CLASS);
	ParamInfo ACCEPT_QUERY = new ParamInfo("acceptQuery", BOOLEAN_QUERY_CLASS);

	ParamInfo ARG_A = new ParamInfo("a", OBJECT_ARRAY_CLASS);
	ParamInfo ARG_V = new ParamInfo("v", VECTOR_CLASS);
	ParamInfo ARG_M = new ParamInfo("m", MAP_CLASS);
	ParamInfo ARG_E = new ParamInfo("e", ENUMERATION_CLASS);

	ParamInfo ELEMENT_ITEM = new ParamInfo("elem", OBJECT_CLASS);
	ParamInfo ELEMENT = new ParamInfo("element", OBJECT_CLASS);
	/**
	 * ELEMENTS carries TYPE_FLAG_FOUR, the same flag used on the trailing parameters of
	 * ArgumentList and HashKey.
	 */
	ParamInfo ELEMENTS = new ParamInfo("elements", OBJECT_CLASS, TYPE_FLAG_FOUR);

	/**
	 * ARG_O1 and ARG_O2 form the signature of compare.
	 */
	ParamInfo ARG_O = new ParamInfo("o", OBJECT_CLASS);
	ParamInfo ARG_O1 = new ParamInfo("o1", OBJECT_CLASS);
	ParamInfo ARG_O2 = new ParamInfo("o2", OBJECT_CLASS);

	ParamInfo OBJ = new ParamInfo("obj", OBJECT_CLASS);

	/**
	 * KEY and VALUE, together with ARG_M, form the signature of putByKey.
	 */
	ParamInfo KEY = new ParamInfo("key", OBJECT_CLASS);
	ParamInfo VALUE = new ParamInfo("value", OBJECT_CLASS);

	ParamInfo PATTERN = new ParamInfo("pattern", STRING_CLASS);

	ParamInfo DATE_STYLE = new ParamInfo("dateStyle", STRING_CLASS);
	ParamInfo TIME_STYLE = new ParamInfo("timeStyle", STRING_CLASS);
}
