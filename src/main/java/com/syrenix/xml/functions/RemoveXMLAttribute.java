/*
 * Removes a named attribute from the context element or from an element passed as the first
 * argument. It returns whatever the element source's removeAttribute reports.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;

/**
 * RemoveXMLAttribute flexquery action
 */
public final class RemoveXMLAttribute extends FlexQueryBase {
    public static void register(FunctionRegistry r) {
        r.register("removeXMLAttribute",
                            new ParamInfo[][] {
            new ParamInfo[] { QueryParams.attrNameParam },
            new ParamInfo[] { QueryParams.elementParam, QueryParams.attrNameParam }
        },
        XmlConstants.XML_FUNCTION_GROUP, new RemoveXMLAttribute());
    }

    public Object evaluate(EvalContext ctx) throws SyreNixException {
        GOMElement elem;
        String attrName;

        // One argument means the attribute name only; with two, the element comes first and the
        // name second.
        if (argumentCount == 1) {
            elem = ((GOMContext)ctx.getContext()).getContextElement();
            attrName = (String)arguments[0].evaluate(ctx);
        }
        else {
            elem = (GOMElement)arguments[0].evaluate(ctx);
            attrName = (String)arguments[1].evaluate(ctx);
        }

        // The element is checked for null only after the name has been evaluated, so the name
        // expression still runs before null is returned.
        if (elem == null)
            return null;
        else
            return ((DSMElementSource)elem.getDSMElement())
                                                    .removeAttribute(attrName, null);
    }
}
