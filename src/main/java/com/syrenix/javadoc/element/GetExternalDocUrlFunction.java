package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

//-------------------------------------------------------------------------
//getExternalDocURL
//-------------------------------------------------------------------------

/**
 * @docSummary
 * Gets the external documentation URL for the given element or, if omitted,
 * the context element.
 * <p/>
 * <b>Syntax</b>: getExternalDocURL([element])
 * <p/>
 * <b>Main Parameters</b>
 * <ul>
 * <li>An element whose doc or type is looked up.</li>
 * </ul>
 */
public final class GetExternalDocUrlFunction extends com.syrenix.api.flexquery.FlexQueryBase
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerGetExternalDocUrl(FunctionRegistry registry)
    {
        // The null entry registers the no-argument form, which uses the context element.
        ParamInfo[][] parameters = new ParamInfo[][] {
            null,
            { QueryParams.elementParam }
        };

        registry.register("getExternalDocURL", parameters, DocletConstants.elementTypes, new GetExternalDocUrlFunction());
    }

    //Evaluation
    //----------------------------------------------------------
    public Object evaluate(EvalContext queryContext)throws SyreNixException
    {
        //Get Parameters
        GOMContext context = (GOMContext) queryContext.getContext();

        // argumentCount 0 means the no-argument form matched.
        GOMElement element = argumentCount == 0 ? context.getContextElement() : (GOMElement) arguments[0].evaluate(queryContext);

        if(element == null) return null;

        Object id = element.getId();

        // A type is resolved to its class doc. Ids that are neither Doc nor Type, and types
        // without a class doc, yield null without asking the DSM.
        Doc doc = id instanceof Doc ? (Doc) id : id instanceof Type ? ((Type) id).asClassDoc() : null;

        return doc == null ? null : ((JavadocDsm) context.getDataSource()).getExternalLink(doc);
    }
}
