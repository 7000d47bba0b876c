package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;
import com.syrenix.util.ArrayUtil;

/**
 * Returns the number of elements associated with any of the supplied keys in an
 * element map. The counted elements may optionally be filtered with a query.
 *
 * @see GetElementMapKeys
 */
public final class CountElementsByKeys
            extends IntegerQuery
{
    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register(
                "countElementsByKeys",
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
                new CountElementsByKeys()
                );
    }

    /**
     * The map is resolved on every call; nothing is cached.
     */
    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext) context.getGenContext();

        final Object
            mapKey = arguments[0].evaluate(context);

        final ElementIndex map = inst.getElementMapOrThrow(mapKey);

        // Keys must arrive as an Object[]; any other type fails the cast.
        final Object[] keys = (Object[]) arguments[1].evaluate(context);

        // The third argument is cast to FlexQuery when present. With two arguments countElements
        // receives a null filter. The int result is boxed through ArrayUtil.toInteger.
        return ArrayUtil.toInteger(
                map.countElements(inst,
                                  keys,
                                  ((argumentCount > 2)
                                   ? (FlexQuery) arguments[2].evaluate(context)
                                   : null)
                                  )
                );
    }
}
