package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

import java.util.Enumeration;

/**
 * Returns all elements associated with the given key from the specified element map.
 * If the map does not exist yet, it is created from an enumeration of elements using
 * a key expression.
 */
public final class FindElementsByKey
            extends FlexQueryBase
{
    /**
     * Results of this function are declared as enumerations.
     */
    public FindElementsByKey()
    {
        super(ENUMERATION_CLASS);
    }

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register(
                "findElementsByKey",
                new ParamInfo[] { BaseArgs.MAP_ID
                                , BaseArgs.ELEMENT_ENUMERATION
                                , BaseArgs.KEY_EXPRESSION
                                , BaseArgs.KEY
                                },
                3,
                FunctionCategories.ELEMENT_MAP,
                new FindElementsByKey()
                );
    }

    /**
     * Resolves the map by its id and builds it on first use. The map id and the key are evaluated
     * on every call.
     */
    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        final Object
            mapKey = arguments[0].evaluate(context);

        final Object
            key = arguments[3].evaluate(context);

        ElementIndex map = inst.getElementMapEntry(mapKey);

        if (map == null)
        {
            // The source enumeration and key expression are evaluated only when no map exists
            // under this id. For an existing map they are ignored, even if they would now yield
            // other elements.
            final Enumeration source = (Enumeration) arguments[1].evaluate(context);

            final String keyExpr = (String) arguments[2].evaluate(context);

            // create the map and fill it from the source elements
            map = inst.createElementMap(mapKey);
            map.addByKeyExpr(inst, source, keyExpr);
        }

        // The key is applied to the map whether it was just built or already existed.
        return map.getElements(key);
    }
}
