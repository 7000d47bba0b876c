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

import java.util.Enumeration;

/**
 * Checks whether an element map with the given key exists, and creates it if not. The map
 * is filled from the source elements using the specified queries. Returns the number of
 * entries in the map. Once no longer necessary, the map can be removed with
 * {@link RemoveElementMap}.
 *
 * @see RemoveElementMap
 * @see PutElementByKey
 * @see PutElementsByKey
 * @see GetElementMapKeys
 * @see FindElementsByKey
 */
public final class PrepareElementMap
            extends IntegerQuery
{
    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register("prepareElementMap",
                   new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.SOURCE_ELEMENTS
                                                       , BaseArgs.ELEMENT_QUERY
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.SOURCE_ELEMENTS
                                                       , BaseArgs.ELEMENT_QUERY
                                                       , BaseArgs.KEY_QUERY
                                                       },
                                       },
                   FunctionCategories.ELEMENT_MAP,
                   new PrepareElementMap()
                   );
    }

    /**
     * Creates the map only if none exists under this id, then returns its entry count. For an
     * existing map, the source and query arguments are never evaluated.
     */
    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext)context.getGenContext();

        final Object
            mapKey = arguments[0].evaluate(context);

        // The map id is evaluated on every call, because it decides whether the map must be built.
        ElementIndex map = inst.getElementMapEntry(mapKey);

        if (map == null)
        {
            final Enumeration source = (Enumeration) arguments[1].evaluate(context);

            final FlexQuery
                filter = (FlexQuery) arguments[2].evaluate(context);

            // The key query is read only when exactly four arguments were passed. Otherwise the
            // map is filled through addQueried with the filter alone.
            final FlexQuery
                keyQuery = ((arguments.length == 4)
                            ? (FlexQuery) arguments[3].evaluate(context)
                            : null);

            // create the map and fill it from the source elements
            map = inst.createElementMap(mapKey);

            if (keyQuery != null)
            {
                map.addWithKeyQuery(inst, source, filter, keyQuery);
            }
            else
            {
                map.addQueried(inst, source, filter);
            }
        }

        // The count is that of the map as found or as just filled.
        return ArrayUtil.toInteger(map.getCount());
    }
}
