/*
 * Creates an element map under the evaluated id through GenContext.createElementMap and returns
 * the id itself, not the new map, as the function's value.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;

/**
 * Implements the <code>createElementMap</code> function.
 */
public final class CreateElementMap extends FlexQueryBase {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("createElementMap"
            ,new ParamInfo[] {
                    //mapId
                    ElementArgs.MAP_ID
             }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new CreateElementMap()
        );
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {
        GenContext genContext = (GenContext)evalContext.getContext();
        Object mapName = arguments[0].evaluate(evalContext);
        // What happens when a map with this id already exists is decided by
        // GenContext.createElementMap, not here; the map that call returns is discarded.
        genContext.createElementMap(mapName);
        return mapName;
    }
}
