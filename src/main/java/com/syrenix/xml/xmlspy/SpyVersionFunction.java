/*
 * Provides the parameterless FlexQuery function spyVersion, which returns the XMLSpy version
 * reported by the SpyKit of the current context's DSM type.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.xml.XmlConstants;

/** Implements the FlexQuery function spyVersion */
public final class SpyVersionFunction extends FlexQueryBase{

    /**
     * Registered with no parameters under PARAM_CLASSES, whose TemplateParamContext admits both
     * template parameter and generator contexts.
     */
    public static void register(FunctionRegistry reg){
        reg.register("spyVersion", (ParamInfo[]) null, XmlConstants.PARAM_CLASSES,
            new SpyVersionFunction());
    }

    public Object evaluate(EvalContext qctx)throws SyreNixException{
        TemplateParamContext ctx = (TemplateParamContext)qctx.getContext();
        SpyKit kit = (SpyKit)ctx.getDSMType().getImageProvider();
        // Unlike spyFinish and spyProcessXSD, which return FALSE, this returns null when the DSM
        // type supplies no kit.
        if (kit == null)
            return null;
        return kit.getXmlSpyVersion();
    }
}
