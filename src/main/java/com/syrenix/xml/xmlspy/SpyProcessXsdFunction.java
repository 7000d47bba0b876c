/*
 * Provides the FlexQuery function spyProcessXSD. It evaluates its schema URI, output directory and
 * component vector arguments, passes them to processComponents on the SpyKit of the current
 * generator context, and returns whether that succeeded.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

import java.util.Vector;

/**
 * Implements the FlexQuery function spyProcessXSD.
 */
public final class SpyProcessXsdFunction extends FlexQueryBase{
    public static void register(FunctionRegistry reg){
        reg.register("spyProcessXSD",
            new ParamInfo[]{
                new ParamInfo("xsdURI", STRING_CLASS), 
                new ParamInfo("outDir", STRING_CLASS), 
                new ParamInfo("components", VECTOR_CLASS), 
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new SpyProcessXsdFunction());
    }
    
    public Object evaluate(EvalContext qctx)throws SyreNixException{
        GOMContext ctx = (GOMContext)qctx.getContext();
        SpyKit kit = (SpyKit)ctx.getDSMType().getImageProvider();
        // Arguments are evaluated in declared order: xsdURI, outDir, then components. The casts
        // match the STRING_CLASS and VECTOR_CLASS types given at registration.
        String xsdUri = (String)arguments[0].evaluate(qctx);
        String outDir = (String)arguments[1].evaluate(qctx);
        Vector components = (Vector)arguments[2].evaluate(qctx);
        // FALSE when the DSM type supplies no SpyKit, even though the arguments above were already
        // evaluated; otherwise the Boolean result of processComponents.
        return kit!=null && kit.processComponents(ctx, xsdUri, outDir, components)? Boolean.TRUE:Boolean.FALSE;
    }
}
