/*
 * Returns the keys of a named element map as an enumeration, evaluating the map id and looking the
 * map up on every call without caching.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Returns an enumeration of all keys in the specified map.
 *
 * @see PrepareElementMap
 * @see FindElementsByKeys
 * @see RemoveElementMap
 */
public final class GetElementMapKeys
            extends FlexQueryBase
{
    public GetElementMapKeys()
    {
        // Passes ENUMERATION_CLASS to FlexQueryBase as this function's result class.
        super(ENUMERATION_CLASS);
    }

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register(
                "getElementMapKeys",
                new ParamInfo[] { BaseArgs.MAP_ID },
                FunctionCategories.ELEMENT_MAP,
                new GetElementMapKeys()
                );
    }

    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        final Object mapKey = arguments[0].evaluate(context);

        // Whatever getElementMapOrThrow does for an unknown id propagates from here. No empty
        // enumeration is substituted.
        return inst.getElementMapOrThrow(mapKey).keyEnumeration();
    }
}
