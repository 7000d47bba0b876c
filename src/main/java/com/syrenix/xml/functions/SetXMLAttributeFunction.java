/*
 * Implements setXMLAttribute, which takes an attribute name and a value and passes both as text to
 * the target element's DSMElementSource through resolveValue. Without an explicit element
 * argument, the generator's context element is the target.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.Messages;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;

/**
 * Implements setXMLAttribute function
 */
public final class SetXMLAttributeFunction extends FlexQueryBase
{
    public static void register(FunctionRegistry registry)
    {
        ParamInfo valParam = new ParamInfo("value", STRING_CLASS);

        // The third signature accepts any object as the value, whereas the first two declare a
        // string value.
        registry.register(
            "setXMLAttribute",
            new ParamInfo[][] {
                {QueryParams.attrNameParam, valParam},
                {QueryParams.elementParam, QueryParams.attrNameParam, valParam},
                {QueryParams.elementParam, QueryParams.attrNameParam,
                    new ParamInfo("value", OBJECT_CLASS)
                },
            },
            new int[] {0, 0, 3},
            XmlConstants.XML_FUNCTION_GROUP,
            new SetXMLAttributeFunction()
        );
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMElement elm;
        String attr;
        Object val;
        // Two arguments means no explicit element; in the three-argument form the element comes
        // first and the name and value shift right.
        if (argumentCount == 2)
        {
            elm = ((GOMContext) env.getGenContext()).getContextElement();
            attr = (String) arguments[0].evaluate(env);
            val = arguments[1].evaluate(env);
        }
        else
        {
            elm = (GOMElement) arguments[0].evaluate(env);
            attr = (String) arguments[1].evaluate(env);
            val = arguments[2].evaluate(env);
        }
        // A non-null value is turned into text with toString, for example an Integer 5 becomes
        // "5". A null value is replaced by Messages.EMPTY.
        if (val != null)
            val = val.toString();
        else
            val = Messages.EMPTY;

        // A null target element makes the call return null without calling resolveValue.
        return (elm != null)? ((DSMElementSource)elm.getDSMElement()).resolveValue(attr, (String)val): null;
    }
}
