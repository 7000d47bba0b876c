/*
 * Returns the elements held by an existing element map, as given by the map's getAllElements; an
 * unknown id goes through getElementMapOrThrow.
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
 * Implements the <code>getMappedElements</code> function.
 */
public final class GetMappedElements extends FlexQueryBase {

    public GetMappedElements(){
        // Passes ENUMERATION_CLASS to the base class as the declared result type of this function.
        super(ENUMERATION_CLASS);
    }

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("getMappedElements"
            ,new ParamInfo[] {
                    //mapId
                    ElementArgs.MAP_ID
             }
            ,GeneratorConstants.FUNCTION_GROUP    
            ,new GetMappedElements()
        );
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {
        return ((GenContext)evalContext.getContext()).getElementMapOrThrow(arguments[0].evaluate(evalContext)).getAllElements();
    }
}
