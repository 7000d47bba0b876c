/*
 * Reports whether an element map exists for the given id and, in its four-argument form, writes
 * the map's key, element and association counts into caller-supplied variables. A missing map
 * yields false and sets each supplied variable to ArrayUtil.ZERO, so the variables are written
 * whether or not the map is found.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementIndex;
import com.syrenix.util.ArrayUtil;

/**
 * Implements the <code>checkElementMap</code> function.
 */
public final class CheckElementMap extends BooleanQuery {

    /**
     * Two overloads are registered under one name: the map id alone, or the map id followed by
     * three variables that receive the counts.
     */
    public static void register(FunctionRegistry registry) {
        
        registry.register("checkElementMap"
            ,new ParamInfo[][] {
                {
                    //mapId
                    ElementArgs.MAP_ID
                }
               ,{
                    //mapId, keyCountVar, elementCountVar, associationCountVar
                    ElementArgs.MAP_ID
                   ,new ParamInfo("keyCount", VAR_CLASS)
                   ,new ParamInfo("elementCount", VAR_CLASS)
                   ,new ParamInfo("associationCount", VAR_CLASS)
                }
            }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new CheckElementMap()
        );
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {

        Object[] args = evaluateArguments(evalContext);
        // getElementMapEntry returns null for an unknown id instead of throwing, which is what
        // lets this function answer false rather than fail.
        ElementIndex elementMap = ((GenContext)evalContext.getContext()).getElementMapEntry(args[0]);
        if (elementMap == null) {
            // Counts down from the last argument to index 1, skipping the map id at index 0; with
            // the four-argument form i takes 3, 2, then 1, and with the one-argument form the body
            // never runs.
            for (int i = args.length; --i >= 1; ) {
                FlexVar var = (FlexVar)args[i];
                if (var != null)
                    var.setValue(ArrayUtil.ZERO);
            }
            return Boolean.FALSE;
        } else {
            // Only the four-argument overload carries variables, and a null variable slot is
            // skipped rather than written.
            if (args.length == 4) {
                FlexVar keyCountVar = (FlexVar)args[1];
                if (keyCountVar != null)
                    keyCountVar.setValue(ArrayUtil.toInteger(elementMap.size()));
                FlexVar elementCountVar = (FlexVar)args[2];
                if (elementCountVar != null)
                    elementCountVar.setValue(ArrayUtil.toInteger(elementMap.countUniqueElements()));
                FlexVar associationCountVar = (FlexVar)args[3];
                if (associationCountVar != null)
                    associationCountVar.setValue(ArrayUtil.toInteger(elementMap.getCount()));
            }
            return Boolean.TRUE;
        }
    }
}
