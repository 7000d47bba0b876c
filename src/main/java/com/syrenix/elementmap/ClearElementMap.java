/*
 * Empties an existing element map and returns how many associations it held, as reported by
 * getCount just before clearing; an unknown id is handled by getElementMapOrThrow.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.util.ArrayUtil;

/**
 * Implements the <code>clearElementMap</code> function.
 */
public final class ClearElementMap extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("clearElementMap"
            ,new ParamInfo[] {
                    //mapId
                    ElementArgs.MAP_ID
             }
            ,GeneratorConstants.FUNCTION_GROUP    
            ,new ClearElementMap()
        );
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {
        ElementIndex elementMap = ((GenContext)evalContext.getContext()).getElementMapOrThrow(arguments[0].evaluate(evalContext));
        // Read before clear so the result reflects the map's contents prior to emptying; a map
        // reporting 5 associations returns 5.
        int count = elementMap.getCount();
        elementMap.clear();
        return ArrayUtil.toInteger(count);
    }
}
