package com.syrenix.javadoc.element;

import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.flexquery.TypeConstants;
import com.syrenix.api.generator.GOMElement;

/**
 * Parameter descriptors shared by the Javadoc flex query functions.
 */
public interface QueryParams extends TypeConstants
{
    /**
     * Shared by the function registrations in this package. Each descriptor pairs a parameter name
     * with its type, and the plural forms take an object array instead of a string.
     */
    QueryParam elementParam = new QueryParam("element", GOMElement.CLASS);

    QueryParam textParam = new QueryParam("text", STRING_CLASS);

    QueryParam nameParam = new QueryParam("name", STRING_CLASS);

    QueryParam tagNameParam = new QueryParam("tagName", STRING_CLASS);
    QueryParam tagNamesParam = new QueryParam("tagNames", OBJECT_ARRAY_CLASS);

    QueryParam qualifiedNameParam = new QueryParam("qualifiedName", STRING_CLASS);
    QueryParam qualifiedNamesParam = new QueryParam("qualifiedNames", OBJECT_ARRAY_CLASS);
}
