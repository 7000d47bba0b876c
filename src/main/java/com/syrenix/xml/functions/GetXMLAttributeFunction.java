/*
 * Answers getXMLAttribute calls. It evaluates the attribute name, picks either the given element
 * or the generator's context element, and asks that element's DSMElementSource for the value
 * through getDefaultName.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;

/**
 * Implements getXMLAttribute function
 */
public final class GetXMLAttributeFunction extends FlexQueryBase
{
    public static void register(FunctionRegistry registry)
    {
        // Both signatures share this one instance, and evaluate chooses the element source by
        // argumentCount.
        registry.register(
            "getXMLAttribute", new ParamInfo[][] {
                {QueryParams.attrNameParam},
                {QueryParams.elementParam, QueryParams.attrNameParam},
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new GetXMLAttributeFunction()
        );
    }

    /**
     * With one argument the attribute is read from the context element. With two, a null element
     * gives null, but the attribute name has already been evaluated.
     */
    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMElement elm;
        String attr;
        if (argumentCount == 1)
        {
            elm = ((GOMContext) env.getGenContext()).getContextElement();
            attr = (String) arguments[0].evaluate(env);
        }
        else
        {
            elm = (GOMElement) arguments[0].evaluate(env);
            attr = (String) arguments[1].evaluate(env);
        }

        // The DSM element must be a DSMElementSource for the cast to succeed, and its
        // getDefaultName result is returned unchanged.
        return (elm != null)? ((DSMElementSource)elm.getDSMElement()).getDefaultName(attr): null;
    }
}
