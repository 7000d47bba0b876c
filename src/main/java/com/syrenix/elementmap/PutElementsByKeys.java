/*
 * Adds a sequence of elements to a named element map, computing their keys with a query, and
 * returns the count reported by the map. An optional fourth argument supplies a per-element
 * filter; without it the unfiltered addQueried path is used. A constant map id is captured by
 * simplify so the resolved map can be reused while it still owns that name.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;

/**
 * Implements the <code>putElementsByKeys</code> function.
 */
public final class PutElementsByKeys extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("putElementsByKeys"
            ,new ParamInfo[][] {
                    {
                        //mapId, elements, keyQuery
                        ElementArgs.MAP_ID
                       ,ElementArgs.SOURCE_ELEMENTS
                       ,ElementArgs.KEY_QUERY
                    }
                   ,{
                        //mapId, elements, keyQuery, queryByElement
                        ElementArgs.MAP_ID
                       ,ElementArgs.SOURCE_ELEMENTS
                       ,ElementArgs.KEY_QUERY
                       ,ElementArgs.ELEMENT_FILTER
                    }
             }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new PutElementsByKeys()
        );
    }

    /**
     * Non-null only after simplify saw a constant map-id argument; otherwise evaluate resolves the
     * map from the argument each time.
     */
    private Object mapName = null;
    /**
     * Checked with isOwner(mapName) on each call before reuse, and replaced when that check fails.
     */
    private ElementIndex cachedMap = null;

    public FlexQuery simplify(EvalContext evalContext)
        throws FlexQueryException
    {
        FlexQuery mapNameQuery = arguments[0];
        if (mapNameQuery.isConstant(evalContext)) {
            try {
                mapName = (String)mapNameQuery.evaluate(evalContext);
            } catch (SyreNixException e) { throw new FlexQueryException(e, mapNameQuery.getLocation()); }
        }
        return this;
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {

        GenContext genContext = (GenContext)evalContext.getContext();
        ElementIndex elementMap;
        if (mapName != null) {
            if ((cachedMap == null) || !cachedMap.isOwner(mapName))
                cachedMap = elementMap = genContext.getElementMapOrThrow(mapName);
            else
                elementMap = cachedMap;
        } else
            elementMap = genContext.getElementMapOrThrow(arguments[0].evaluate(evalContext));
        // The source must evaluate to an Enumeration, since it is cast directly.
        Enumeration elements = (Enumeration)arguments[1].evaluate(evalContext);
        // The key argument evaluates to a FlexQuery object rather than a key value; the map
        // applies it to each element to obtain the key.
        FlexQuery keyQuery = (FlexQuery)arguments[2].evaluate(evalContext);
        // The filter is read only in the four-argument form; if it evaluates to null the call
        // falls back to addQueried exactly as if it were absent.
        FlexQuery queryByElement = (argumentCount > 3) ? ((FlexQuery)arguments[3].evaluate(evalContext)) : null;
        return ArrayUtil.toInteger((queryByElement != null)
                                    ? (elementMap.addWithKeyQuery(genContext, elements, keyQuery, queryByElement))
                                    : (elementMap.addQueried(genContext, elements, keyQuery)));
    }
}
