package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryFunction;
import com.syrenix.api.flexquery.FlexQueryRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

/**
 * Implements the FlexQuery functions spyFinish and spyQuit.
 */
public final class SpyFinishFunction extends FlexQueryFunction{
    /**
     * Both names map to the same function instance, so spyFinish and spyQuit behave identically.
     */
    public static void register(FlexQueryRegistry reg){
        reg.define(new String[]{"spyFinish", "spyQuit"}, (ParamInfo[]) null, new int[]{0, 3},
            XmlConstants.SPY_GROUP, new SpyFinishFunction());
    }
    
    /**
     * Returns FALSE when the plugin has no kit, otherwise the result of quitSpy.
     */
    public Object evaluate(FlexQueryContext qctx)throws SyreNixException{
        GOMContext ctx = (GOMContext)qctx.getContext();
        SpyKit kit = (SpyKit)ctx.getPlugin().getKit();
        return kit!=null && kit.quitSpy(ctx)? Boolean.TRUE:Boolean.FALSE;
    }
}
