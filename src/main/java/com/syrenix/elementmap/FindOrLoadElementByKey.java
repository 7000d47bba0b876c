/*
 * Finds the first element stored under a key, creating and filling the element map on first use
 * when no map exists for the id. The source elements and the key expression are evaluated only on
 * that first use; later calls read the existing map directly.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementIndex;

import java.util.Enumeration;

/**
 * Implements the four-argument form of the <code>findElementByKey</code> function,
 * which creates and fills the element map when it does not exist yet.
 */
public final class FindOrLoadElementByKey extends GeneratorFunction {

    public static void register(com.syrenix.api.flexquery.FunctionRegistry registry) {
        registry.register("findElementByKey"
            ,new ParamInfo[] {
                    //mapId, elements, elementKeyExpr, key
                    ElementArgs.MAP_ID
                   ,ElementArgs.ELEMENTS
                   ,ElementArgs.KEY_EXPR
                   ,ElementArgs.KEY
             }
            ,3
            ,GeneratorConstants.FUNCTION_GROUP
            ,new FindOrLoadElementByKey()
        );
    }

    public Object evaluate(EvalContext evalContext)
        throws SyreNixException
    {
        //<mapId, elements, elementKeyExpr, key>
        GenContext genContext = (GenContext)evalContext.getContext();
        Object mapName = arguments[0].evaluate(evalContext);
        // The key is evaluated before the map lookup, so it is computed on both the load path and
        // the plain lookup path.
        Object entryKey = arguments[3].evaluate(evalContext);
        ElementIndex elementMap = genContext.getElementMapEntry(mapName);
        // On a miss the map is created and then populated from the source enumeration, with each
        // key computed from elementKeyExpr, before getFirst reads it below.
        if (elementMap == null) {
            Enumeration sourceElements = (Enumeration)arguments[1].evaluate(evalContext);
            String elementKeyExpr = (String)arguments[2].evaluate(evalContext);
            elementMap = genContext.createElementMap(mapName);
            elementMap.addByKeyExpr(genContext, sourceElements, elementKeyExpr);
        }
        // getFirst takes only the key, so this form offers no per-element filtering.
        return elementMap.getFirst(entryKey);
    }
}
