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

import java.util.Enumeration;

/**
 * Adds a set of elements from an enumeration to an element map under the specified key
 * and returns the number of added elements. If the element-map key is constant, the map
 * is cached.
 *
 * @see FindElementsByKey
 * @see RemoveElementByKey
 */
public final class PutElementsByKey
            extends IntegerQuery
{
    /**
     * Set by simplify only when the map-id argument is constant. Null disables caching.
     */
    private Object mapKey = null;

    /**
     * Last map resolved for mapKey. It is reused only while it still reports mapKey as its owner.
     */
    private ElementIndex cachedMap = null;

    public static void register(final FunctionRegistry queryMap)
    {
        queryMap.register("putElementsByKey",
                   new ParamInfo[] { BaseArgs.MAP_ID
                                   , BaseArgs.KEY
                                   , BaseArgs.ELEMENTS
                                   },
                   FunctionCategories.ELEMENT_MAP,
                   new PutElementsByKey()
                   );
    }

    /**
     * Evaluates a constant map id once. A non-String constant fails the cast. Errors are rethrown
     * with the argument's location. Always returns this.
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

        // The key is evaluated before the elements. The third argument must be an Enumeration or
        // the cast fails.
        final int addedCount = map.addFromEnumeration(arguments[1].evaluate(context),
                                                      (Enumeration) arguments[2].evaluate(context));

        // Counts above zero are boxed; zero or any negative count becomes ArrayUtil.ZERO. For
        // example, 4 gives 4 and -1 gives 0.
        return ((addedCount > 0)
                ? ArrayUtil.toInteger(addedCount)
                : ArrayUtil.ZERO);
    }
}
