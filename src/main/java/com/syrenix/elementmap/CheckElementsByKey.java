package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.generator.element.FunctionCategories;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.functions.BaseArgs;

/**
 * Checks whether there are any elements associated with the specified key in an
 * element map. If the element-map key is constant, the map is cached. If an optional
 * filter parameter is specified, only elements accepted by it are used for the check.
 *
 * @see FindElementsByKey
 * @see RemoveElementByKey
 */
public final class CheckElementsByKey
            extends BooleanQuery
{
    /**
     * Set by simplify only when the map-id argument is constant. Null means the map is resolved on
     * every evaluation.
     */
    private Object mapKey = null;

    /**
     * Last map resolved for mapKey. It is reused only while it still reports mapKey as its owner;
     * otherwise a fresh lookup replaces it.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register("checkElementsByKey",
                   new ParamInfo[][] { new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       },
                                       new ParamInfo[] { BaseArgs.MAP_ID
                                                       , BaseArgs.KEY
                                                       , BaseArgs.FILTER
                                                       },
                                       },
                   FunctionCategories.ELEMENT_MAP,
                   new CheckElementsByKey()
                   );
    }

    /**
     * Evaluates a constant map id once. The value is cast to String, so another type fails here.
     * Evaluation errors are rethrown with the argument's location. Always returns this.
     */
    public FlexQuery simplify(final EvalContext context)
        throws FlexQueryException
    {
        final FlexQuery mapKeyExpr = arguments[0];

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

        // With a filter, hasMatch tests the elements under the key. Without one, hasKey answers
        // from the key alone. The key is evaluated in both branches after the map is resolved.
        if (argumentCount > 2)
        {
            // check whether there are matching elements
            final Object key = arguments[1].evaluate(context);

            final FlexQuery typeFilter = (FlexQuery) arguments[2].evaluate(context);

            return (map.hasMatch(inst,
                                 key,
                                 typeFilter)
                    ? Boolean.TRUE
                    : Boolean.FALSE);
        }
        else
        {
            // simply check whether the key is present
            return (map.hasKey(arguments[1].evaluate(context))
                    ? Boolean.TRUE
                    : Boolean.FALSE);
        }
    }
}
