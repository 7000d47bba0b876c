/*
 * Collects the elements stored under any of several keys in a named element map, optionally
 * filtered, as a function registered under "findElementsByKeys". Unlike the single-key functions,
 * it keeps no cached map. Every evaluation re-evaluates the map id, looks the map up, and passes
 * the keys and the filter to getForKeys.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Returns all elements associated with any of the specified keys from an element map.
 * The result may optionally be filtered with a query.
 *
 * @see GetElementMapKeys
 */
public final class FindElementsByKeys
            extends FlexQueryBase
{
    public FindElementsByKeys()
    {
        // Passes ENUMERATION_CLASS to FlexQueryBase as the result class of this function.
        super(ENUMERATION_CLASS);
    }

    public static void register(final FunctionRegistry queryMap)
    {
        // Three signatures exist: map id and keys alone, or with a FILTER or FILTER_QUERY third
        // argument.
        queryMap.register(
                "findElementsByKeys",
                new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                    , BaseArgs.KEYS
                                                    },
                                    new ParamInfo[] { BaseArgs.MAP_ID
                                                    , BaseArgs.KEYS
                                                    , BaseArgs.FILTER
                                                    },
                                    new ParamInfo[] { BaseArgs.MAP_ID
                                                    , BaseArgs.KEYS
                                                    , BaseArgs.FILTER_QUERY
                                                    },
                                    },
                new int[] { 0, 0, 3 },
                FunctionCategories.ELEMENT_MAP,
                new FindElementsByKeys()
                );
    }

    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        final Object
            mapKey = arguments[0].evaluate(context);

        // The map is resolved on every call, because this class has no simplify step that records
        // a constant id.
        final ElementIndex map = inst.getElementMapOrThrow(mapKey);

        // The keys argument must evaluate to an Object[]. Any other value fails this cast with
        // ClassCastException.
        final Object[] keys = (Object[]) arguments[1].evaluate(context);

        // Two-argument calls pass a null filter to getForKeys.
        return map.getForKeys(inst,
                              keys,
                              ((argumentCount > 2)
                               ? (FlexQuery) arguments[2].evaluate(context)
                               : null)
                              );
    }
}
