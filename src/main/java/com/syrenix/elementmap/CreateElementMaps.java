/*
 * Creates several element maps in one call from an array of ids and returns the int reported by
 * GenContext.createElementMaps, passed through ArrayUtil.toInteger.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.ArrayUtil;

/**
 * Implements the <code>createElementMaps</code> function.
 */
public final class CreateElementMaps extends IntegerQuery {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("createElementMaps"
            ,new ParamInfo[] {
                    new ParamInfo("elementMapIds", OBJECT_ARRAY_CLASS)
             }
            ,GeneratorConstants.FUNCTION_GROUP    
            ,new CreateElementMaps()
        );
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {
        // The single argument must evaluate to an Object[], since it is cast directly; what the
        // returned count means is defined by createElementMaps.
        return ArrayUtil.toInteger((((GenContext)evalContext.getContext())
                        .createElementMaps((Object[])arguments[0].evaluate(evalContext))));
    }
}
