/*
 * Implements findXMLElementById, which looks up an element by its ID inside the document that owns
 * a starting element, and returns the match wrapped as a generator element. The one-argument form
 * starts from the context element, and the two-argument form starts from its first argument. A
 * null element, a missing document or an unknown ID each yield null rather than an error.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentModel;
import com.syrenix.xml.ModelElement;

public final class FindXMLElementByIdFunction extends GeneratorFunction
{
    public static void register(FunctionRegistry registry)
    {
        ParamInfo idParam = new ParamInfo("elementId", STRING_CLASS);

        registry.register(
            "findXMLElementById", new ParamInfo[][] {
                {
                    idParam
                },
                {
                    QueryParams.contextElementParam,
                    idParam
                }
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new FindXMLElementByIdFunction()
        );
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMContext ctx = (GOMContext) env.getGenContext();
        GOMElement element;
        String xid;

        // Argument order differs between the forms: in the two-argument form the element comes
        // first and the ID second.
        if (argumentCount == 1)
        {
            element = ctx.getContextElement();
            xid = (String) arguments[0].evaluate(env);
        }
        else
        {
            element = (GOMElement) arguments[0].evaluate(env);
            xid = (String) arguments[1].evaluate(env);
        }

        if (element != null)
        {
            // The element's DSM side must be a DSMElementSource to reach its owning document; an
            // element from a non-XML source fails this cast.
            XmlDocumentModel doc = ((DSMElementSource) element.getDSMElement()).getDocument();
            if (doc != null)
            {
                ModelElement me = doc.findModelElementById(xid);
                // A found model element is wrapped through the context, so callers receive a
                // GOMElement rather than the raw model element.
                if (me != null)
                    return ctx.createElement(me);
            }
        }

        return null;
    }
}
