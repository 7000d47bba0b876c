/*
 * Counts how many elements a named element map holds under one key, as an integer query function
 * registered under "countElementsByKey" with four signatures. simplify records a constant map id
 * so that evaluate can keep the resolved map across calls. evaluate resolves the map and evaluates
 * the key. It then picks a counting method on the map by the number of supplied arguments and
 * boxes the int result.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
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
 * Counts the elements in an element map associated with the specified key. If the
 * element-map key is constant, the map is cached. One or two filter queries may
 * optionally be given as well.
 */
public final class CountElementsByKey
            extends IntegerQuery
{
    /**
     * Constant map id set by simplify. Null means the map is looked up again on every evaluation.
     */
    private Object mapKey = null;

    /**
     * Map fetched for mapKey, reused only while it still reports owning that id through isOwner.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        // Two of the four signatures take three arguments, with FILTER or FILTER_QUERY in the
        // third slot. evaluate tells signatures apart only by argument count, so both
        // three-argument forms reach countDistinct in the same way.
        queryMap.register("countElementsByKey",
                   new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER
                                                       , BaseArgs.EXTRA_FILTER
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER_QUERY
                                                       },
                                       },
                   new int[] { 0, 0, 0, 3 },
                   FunctionCategories.ELEMENT_MAP,
                   new CountElementsByKey()
                   );
    }

    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

        // A constant id that evaluates to null leaves mapKey null, which disables caching. A
        // non-constant id is left for evaluate to compute each time.
        if (mapKeyExpr.isConstant(context))
        {
            try
            {
                mapKey = (String) mapKeyExpr.evaluate(context);
            }
            catch (final SyreNixException queryError)
            {
                throw new FlexQueryException(queryError,
                                             mapKeyExpr.getLocation());
            }
        }

        return this;
    }

    public Object evaluate(final EvalContext context)
            throws SyreNixException
    {
        final GenContext inst = (GenContext)context.getGenContext();

        ElementIndex map;

        if (mapKey != null)
        {
            // A cached map that fails isOwner(mapKey) is not used. It is replaced by a fresh
            // lookup, which then becomes the new cache.
            if ((cachedMap != null)
                 &&
                 cachedMap.isOwner(mapKey))
            {
                // use the cached map
                map = cachedMap;
            }
            else
            {
                // look up the map and cache it for later
                cachedMap = map = inst.getElementMapOrThrow(mapKey);
            }
        }
        else
        {
            // no caching
            map = inst.getElementMapOrThrow(arguments[0].evaluate(context));
        }

        // The key is evaluated on every call, even when the map is cached, and before any filter
        // argument.
        final Object key = arguments[1].evaluate(context);

        final int count;

        // With 2 arguments, countOf is used. With 3, countDistinct gets the filter and a null
        // fourth value. With 4, countDistinct also gets the extra filter.
        if (argumentCount > 2)
        {
            final FlexQuery typeFilter = (FlexQuery) arguments[2].evaluate(context);

            // Only a fourth argument supplies this value. Three-argument calls pass null.
            final FlexQuery
                hashCode = ((argumentCount > 3)
                            ? (FlexQuery) arguments[3].evaluate(context)
                            : null);

            count = map.countDistinct(inst, key, typeFilter, hashCode);
        }
        else
        {
            count = map.countOf(inst, key);
        }

        // The int count is boxed through ArrayUtil.toInteger. For example, a count of 3 is
        // returned as Integer 3, and an empty key still returns whatever countOf or countDistinct
        // reports.
        return ArrayUtil.toInteger(count);
    }
}
