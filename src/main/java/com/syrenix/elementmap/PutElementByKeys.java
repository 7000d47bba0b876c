/*
 * Associates one element with each key in an array inside a named element map and returns how many
 * associations were added. As in the other map functions, a constant map id is captured in
 * simplify so evaluate can reuse the resolved map while it still owns that name. The element is
 * marked with keep only when at least one association was made.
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
import com.syrenix.generator.element.ElementNode;
import com.syrenix.util.ArrayUtil;

/**
 * Implements the <code>putElementByKeys</code> function.
 */
public final class PutElementByKeys extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("putElementByKeys"
            ,new ParamInfo[] {
                    //mapId, keys, element
                    ElementArgs.MAP_ID
                   ,ElementArgs.KEYS
                   ,ElementArgs.ELEMENT
             }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new PutElementByKeys()
        );
    }

    /**
     * Filled by simplify only for a constant map-id argument; null means the map is resolved from
     * the argument on every call.
     */
    private Object mapName = null;
    /**
     * Reused while isOwner(mapName) holds; otherwise replaced by a fresh lookup through
     * getElementMapOrThrow.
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
        // The keys argument must evaluate to an Object[]; its entries are the keys under which
        // addAll stores the element.
        Object[] keys = (Object[])arguments[1].evaluate(evalContext);
        ElementNode element = (ElementNode)arguments[2].evaluate(evalContext);
        // The map is resolved before this check, so an unknown map id still throws even when the
        // element is null; a null element adds nothing and yields ArrayUtil.ZERO.
        if (element != null) {
            int addedCount = elementMap.addAll(keys, element);
            if (addedCount > 0) {
                // keep is called once per call, and only when addAll added at least one
                // association. A call that added nothing leaves the element untouched.
                element.keep();
                return ArrayUtil.toInteger(addedCount);
            }
        }
        return ArrayUtil.ZERO;
    }
}
