/*
 * Removes one element's association with a key in a named element map, as a boolean query function
 * registered under "removeElementByKey". simplify records a constant map id, and evaluate reuses
 * the map fetched for it while it still owns that id. Each evaluation evaluates the key and
 * element and returns the map's removeElement answer, or FALSE for a null element.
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
 * Removes the association of an element with the specified key in an element map.
 * If the element-map key is constant, the map is cached.
 *
 * @see CheckElementByKey
 */
public final class RemoveElementByKey
            extends BooleanQuery
{
    /**
     * Constant map id captured by simplify. It stays null for non-constant ids, and then evaluate
     * looks the map up on every call.
     */
    private Object mapKey = null;

    /**
     * Map last resolved for mapKey.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register("removeElementByKey",
                   new ParamInfo[] { BaseArgs.MAP_ID
                                   , BaseArgs.KEY
                                   , BaseArgs.ELEMENT
                                   },
                   FunctionCategories.ELEMENT_MAP,
                   new RemoveElementByKey()
                   );
    }

    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

        // A constant id that evaluates to null leaves caching off. Evaluation errors are rethrown
        // with the argument's location.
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
            // The cache is used only after isOwner(mapKey) confirms it. Otherwise a new lookup
            // becomes the cached map.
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

        // A null element gives FALSE without calling removeElement. The map lookup has already
        // happened, so its failure still propagates.
        return ((element != null)
                &&
                map.removeElement(key,
                                  element))
               ? Boolean.TRUE
               : Boolean.FALSE;
    }
}
