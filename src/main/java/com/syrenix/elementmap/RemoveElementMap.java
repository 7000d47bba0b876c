/*
 * Removes a named element map, returning TRUE or FALSE from removeElementMap on the generation
 * context.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Removes the element map with the specified owner key.
 *
 * @see PrepareElementMap
 * @see GetElementMapKeys
 * @see PutElementsByKey
 */
public final class RemoveElementMap
            extends BooleanQuery
{
    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register(
                "removeElementMap",
                new ParamInfo[] { BaseArgs.MAP_ID },
                FunctionCategories.ELEMENT_MAP,
                new RemoveElementMap()
                );
    }

    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        final Object mapKey = arguments[0].evaluate(context);

        // The map id is evaluated on every call. Functions that cache a map check isOwner before
        // each reuse rather than relying on this call.
        return inst.removeElementMap(mapKey)
               ? Boolean.TRUE
               : Boolean.FALSE;
    }
}
