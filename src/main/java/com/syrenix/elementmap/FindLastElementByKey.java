/*
 * Finds the last element stored under one key in a named element map, optionally restricted by a
 * filter, as a generator function registered under "findLastElementByKey". simplify records a
 * constant map id, and evaluate reuses the map fetched for it while that map still owns the id.
 * evaluate evaluates the key and the optional filter on each call and returns whatever findLast
 * yields.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Returns the last element associated with the specified key from an element map.
 * The candidates may optionally be filtered with a query. If the element-map key is
 * constant, the map is cached.
 *
 * @see CountElementsByKey
 */
public final class FindLastElementByKey
            extends GeneratorFunction
{
    /**
     * Constant map id set by simplify. While it is null, each evaluation evaluates the first
     * argument and looks the map up afresh.
     */
    private Object mapKey = null;

    /**
     * Map resolved for mapKey, shared across evaluations of this function instance.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        // Two signatures: map id and key, or map id, key and filter.
        queryMap.register("findLastElementByKey",
                   new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER
                                                       },
                                       },
                   FunctionCategories.ELEMENT_MAP,
                   new FindLastElementByKey()
                   );
    }

    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

        // A constant id that evaluates to null leaves mapKey null, so evaluate falls back to the
        // uncached path.
        if (mapKeyExpr.isConstant(context))
        {
            try
            {
                mapKey = (String) mapKeyExpr.evaluate(context);
            }
            catch (final SyreNixException queryError)
            {
                // The underlying exception is rewrapped with the source location of the map-id
                // argument.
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
            // The cached map is only reused when isOwner(mapKey) confirms it. Otherwise it is
            // looked up again and the cache is refreshed.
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

        // The key and filter are evaluated after the map is resolved. A two-argument call passes a
        // null filter to findLast.
        return map.findLast(inst,
                            arguments[1].evaluate(context),
                            ((argumentCount > 2)
                             ? (FlexQuery) arguments[2].evaluate(context)
                             : null)
                            );
    }
}
