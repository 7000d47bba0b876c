/*
 * Shared ParamInfo descriptors that the query functions reuse when they register their argument
 * shapes.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;

/**
 * Parameter descriptors shared by the Javadoc flex query functions.
 */
public interface QueryParams extends FlexQueryTypes
{
    ParamInfo elementParam = new ParamInfo("element", GOMElement.CLASS);

    ParamInfo textParam = new ParamInfo("text", STRING_CLASS);

    ParamInfo nameParam = new ParamInfo("name", STRING_CLASS);

    ParamInfo tagNameParam = new ParamInfo("tagName", STRING_CLASS);
    ParamInfo tagNamesParam = new ParamInfo("tagNames", OBJECT_ARRAY_CLASS);

    ParamInfo qualifiedNameParam = new ParamInfo("qualifiedName", STRING_CLASS);
    /**
     * The plural forms take OBJECT_ARRAY_CLASS, so a function can register one shape for a single
     * name and another for an array of names.
     */
    ParamInfo qualifiedNamesParam = new ParamInfo("qualifiedNames", OBJECT_ARRAY_CLASS);
}
