package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Checks whether there are any elements with one of the specified keys in an element map.
 * If the optional filter parameter is specified, only elements accepted by it are used
 * for the check.
 *
 * @see GetElementMapKeys
 * @see CountElementsByKey
 * @see CountElementsByKeys
 */
public final class CheckElementsByKeys
            extends BooleanQuery
{
    /**
     * Takes a map id and keys, optionally followed by a filter.
     */
    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register(
                "checkElementsByKeys",
                new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                    , BaseArgs.KEYS
                                                    },
                                    new ParamInfo[] { BaseArgs.MAP_ID
                                                    , BaseArgs.KEYS
                                                    , BaseArgs.FILTER
                                                    },
                                 },
                FunctionCategories.ELEMENT_MAP,
                new CheckElementsByKeys()
                );
    }

    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        // The map is resolved on every call, before the key arguments.
        final ElementIndex map
            = inst.getElementMapOrThrow(arguments[0].evaluate(context));

        // With a filter, elements under the keys are tested against it. Without one, only the
        // presence of any of the keys is checked. In both branches the keys must be an Object[].
        if (argumentCount > 2)
        {
            // check whether there are matching elements
            final Object[] keys = (Object[]) arguments[1].evaluate(context);

            final FlexQuery typeFilter = (FlexQuery) arguments[2].evaluate(context);

            return (map.containsAnyFiltered(inst,
                                            keys,
                                            typeFilter)
                    ? Boolean.TRUE
                    : Boolean.FALSE);
        }
        else
        {
            // simply check whether there are any valid keys
            return (map.containsAnyKey((Object[]) arguments[1].evaluate(context))
                    ? Boolean.TRUE
                    : Boolean.FALSE);
        }
    }
}
