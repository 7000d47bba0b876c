/*
 * Returns the elements stored under one key in a named element map, optionally narrowed by a
 * filter query, as a function registered under "findElementsByKey". simplify records a constant
 * map id so that evaluate can hold on to the resolved map between calls. evaluate resolves the
 * map, then hands the key and the optional filter to getFiltered and returns its result unchanged.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Returns all elements associated with the specified key from the given element map.
 * The result may optionally be filtered with a query. If the element-map key is
 * constant, the map is cached.
 */
public final class FindElementsByKeyFiltered
            extends FlexQueryBase
{
    /**
     * Constant map id captured by simplify. Null when the id is not constant, so evaluate then
     * resolves the map on each call.
     */
    private Object mapKey = null;

    /**
     * Map last resolved for mapKey. It is reused only while isOwner(mapKey) is true for it.
     */
    private ElementIndex cachedMap = null;

    public FindElementsByKeyFiltered()
    {
        // Passes ENUMERATION_CLASS to FlexQueryBase as this function's result class.
        super(ENUMERATION_CLASS);
    }

    public static void register(final FunctionRegistry queryMap)
    {
        // There are two three-argument signatures, FILTER and FILTER_QUERY. evaluate treats both
        // the same way, casting the third argument to FlexQuery.
        queryMap.register("findElementsByKey",
                   new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER_QUERY
                                                       },
                                       },
                   new int[] { 0, 0, 3 },
                   FunctionCategories.ELEMENT_MAP,
                   new FindElementsByKeyFiltered()
                   );
    }

    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

        // Only a constant id is evaluated at this stage. An evaluation failure is rethrown as
        // FlexQueryException carrying the argument's location.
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
        final GenContext inst = (GenContext) context.getGenContext();

        ElementIndex map;

        if (mapKey != null)
        {
            // A stale cache entry, one whose isOwner(mapKey) is false, is overwritten by a new
            // lookup instead of being used.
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

        // Only the map is cached. The key and filter are evaluated on every call, and two-argument
        // calls pass a null filter to getFiltered.
        return map.getFiltered(inst,
                               arguments[1].evaluate(context),
                               ((argumentCount > 2)
                                       ? (FlexQuery) arguments[2].evaluate(context)
                                       : null)
                               );
    }
}
