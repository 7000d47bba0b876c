/*
 * Provides one FlexQuery function, registered under both names spyFinish and spyQuit, that calls
 * quitSpy on the SpyKit of the current generator context and returns the outcome as a Boolean.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

/**
 * Implements the FlexQuery functions spyFinish and spyQuit.
 */
public final class SpyFinishFunction extends FlexQueryBase{
    public static void register(FunctionRegistry reg){
        reg.register(new String[]{"spyFinish", "spyQuit"}, (ParamInfo[]) null, new int[]{0, 3},
            XmlConstants.XML_FUNCTION_GROUP, new SpyFinishFunction());
    }
    
    /**
     * The SpyKit is the image provider of the context's DSM type. The result is FALSE when there
     * is none or when quitSpy returns false.
     */
    public Object evaluate(EvalContext qctx)throws SyreNixException{
        GOMContext ctx = (GOMContext)qctx.getContext();
        SpyKit kit = (SpyKit)ctx.getDSMType().getImageProvider();
        return kit!=null && kit.quitSpy(ctx)? Boolean.TRUE:Boolean.FALSE;
    }
}
