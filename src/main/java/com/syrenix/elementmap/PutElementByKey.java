/*
 * Adds one element under a key in a named element map, as a boolean query function registered
 * under "putElementByKey". simplify records a constant map id so that evaluate can reuse the
 * resolved map. evaluate resolves the map, evaluates the key and the element, and adds the pair.
 * It reports TRUE only when the map accepts it, marking the element with keep in that case.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Associates an element with the specified key in an element map. If the element-map
 * key is constant, the map is cached.
 *
 * @see RemoveElementByKey
 */
public final class PutElementByKey
            extends BooleanQuery
{
    /**
     * Constant map id captured by simplify. Null means no caching.
     */
    private Object mapKey = null;

    /**
     * Map last fetched for mapKey, reused while isOwner(mapKey) holds.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register("putElementByKey",
                   new ParamInfo[] { BaseArgs.MAP_ID
                                   , BaseArgs.KEY
                                   , BaseArgs.ELEMENT
                                   },
                   FunctionCategories.ELEMENT_MAP,
                   new PutElementByKey()
                   );
    }

    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

        // Only constant ids are evaluated here. Without a prior simplify call, evaluate still
        // resolves the map on each call.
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
            // A cached map that no longer passes isOwner(mapKey) is replaced by a fresh lookup.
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

        final Object key = arguments[1].evaluate(context);

        final ElementNode element = (ElementNode) arguments[2].evaluate(context);

        // A null element returns FALSE without calling add. The map is still resolved first, so a
        // failing lookup surfaces regardless.
        if ((element != null)
            &&
            map.add(key, element))
        {
            // keep is called only after add returns true. Elements the map rejects are left
            // unmarked, and FALSE is returned.
            element.keep();

            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }
}
