/*
 * Removes the elements stored under one key from a named element map, either all of them or only
 * those passing a per-element query, and returns the number removed. A constant map id is captured
 * by simplify so evaluate can reuse the resolved map while it still owns that name.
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

/**
 * Implements the <code>removeElementsByKey</code> function.
 */
public final class RemoveElementsByKey extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("removeElementsByKey"
            ,new ParamInfo[][] {
                    {
                        //mapId, key
                        ElementArgs.MAP_ID
                       ,ElementArgs.KEY
                    }
                   ,{
                        //mapId, key, queryByElement
                        ElementArgs.MAP_ID
                       ,ElementArgs.KEY
                       ,ElementArgs.QUERY_BY_ELEMENT
                    }
             }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new RemoveElementsByKey()
        );
    }
    
    /**
     * Set by simplify only when the map-id argument is constant; null makes evaluate resolve the
     * map on every call.
     */
    private Object mapName = null;
    /**
     * Reused across calls while isOwner(mapName) holds; otherwise looked up again and replaced.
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
        
        // The key is evaluated after the map is resolved, so an unknown map id throws before the
        // key expression runs.
        Object entryKey = arguments[1].evaluate(evalContext);
        int removedCount;
        // The overload is told apart by argument count alone: a third argument selects
        // removeFiltered, which applies the query to each element stored under the key.
        if (argumentCount > 2) {
            //Specified query by element for additional filtering:
            FlexQuery queryByElement = (FlexQuery)arguments[2].evaluate(evalContext);
            removedCount = elementMap.removeFiltered(genContext, entryKey, queryByElement);
        } else
            //Remove all elements with the specified key:
            removedCount = elementMap.removeAll(entryKey);
        // Any count of zero or below becomes ArrayUtil.ZERO; 3 removed returns
        // ArrayUtil.toInteger(3).
        return (removedCount > 0) ? ArrayUtil.toInteger(removedCount) : ArrayUtil.ZERO;
    }
}
