/*
 * Looks up the first element stored under a key in a named element map, optionally narrowed by a
 * per-element query given as the third argument. When the map id is a constant, simplify records
 * it so evaluate can reuse the resolved map across calls, checking ownership each time before
 * trusting the cached reference.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementIndex;

/**
 * Implements the <code>findElementByKey</code> function.
 */
public final class FindElementByKey extends GeneratorFunction {

    /**
     * Three overloads share the name: map id and key, then optionally either a query by element or
     * an element condition as the third argument.
     */
    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("findElementByKey"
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
                   ,{
                        //mapId, key, elementCondition
                        ElementArgs.MAP_ID
                       ,ElementArgs.KEY
                       ,ElementArgs.ELEMENT_CONDITION
                    }
            }
            , new int[] {0, 0, 3}
            ,GeneratorConstants.FUNCTION_GROUP
            ,new FindElementByKey()
        );
    }

    /**
     * Set only by simplify when the map-id argument is constant; it stays null otherwise, which
     * makes evaluate look the map up from the argument on every call.
     */
    private Object mapName = null;
    /**
     * Last map resolved for mapName; isOwner(mapName) is checked on each evaluate, so a map that
     * no longer owns that name is fetched again.
     */
    private ElementIndex cachedMap = null;
    
    public FlexQuery simplify(EvalContext evalContext)
        throws FlexQueryException
    {
        FlexQuery mapNameQuery = arguments[0];
        if (mapNameQuery.isConstant(evalContext)) {
            try {
                // A constant map id is cast to String here, so it must evaluate to a string for
                // the name to be captured.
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
        
        Object entryKey = arguments[1].evaluate(evalContext);
        // The third argument evaluates to a FlexQuery object that findFirst applies per element;
        // with only two arguments null is passed and no filtering is requested.
        FlexQuery queryByElement = (argumentCount > 2) ? (FlexQuery)arguments[2].evaluate(evalContext) : null;
        return elementMap.findFirst(genContext, entryKey, queryByElement);
    }
}
