/*
 * Exposes the number of distinct elements in an element map as a query function that takes one
 * map-id argument. register binds the name to one instance. Each evaluation resolves the map from
 * the GenContext through getElementMapOrThrow and wraps the count with ArrayUtil.toInteger.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.ArrayUtil;

/**
 * Implements the <code>countMappedElements</code> function.
 */
public final class CountMappedElements extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        // Only one argument list is given, so unlike checkElementMap there are no output
        // variables.
        registry.register("countMappedElements"
            ,new ParamInfo[] {
                    //mapId
                    ElementArgs.MAP_ID
             }
            ,GeneratorConstants.FUNCTION_GROUP    
            ,new CountMappedElements()
        );
    }

    /**
     * Returns countUniqueElements, the figure checkElementMap reports as elementCount, not
     * getCount, which it reports as associationCount.
     */
    public Object evaluate(EvalContext evalContext) throws SyreNixException {
        // There is no simplify here, so the map id is evaluated and the map looked up again on
        // every call, unlike the cached lookup in findElementByKey.
        return ArrayUtil.toInteger(((GenContext)evalContext.getContext())
                    .getElementMapOrThrow(arguments[0].evaluate(evalContext)).countUniqueElements());
    }
}
