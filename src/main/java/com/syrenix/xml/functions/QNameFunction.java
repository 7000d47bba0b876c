/*
 * Implements the QName function, which asks the current XmlDocumentSet to build a qualified name
 * from a namespace URI and a local name through createQName. The three registrations share the
 * name. They differ in what supplies namespace context: the context element or one explicit
 * element, an Enumeration of elements, or an Object array. Both string arguments are trimmed
 * before use.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

import java.util.Enumeration;

public final class QNameFunction extends FlexQueryBase
{
    private static final String FUNCTION_NAME = "QName";

    /**
     * The first registration covers the two- and three-argument single-element forms, handled by
     * this class's evaluate. The other two use anonymous implementations whose third parameter is
     * an element list or an element array.
     */
    public final static void register(FunctionRegistry registry)
    {
        registry.register(
            FUNCTION_NAME,
            new ParamInfo[][] {
                {QueryParams.namespaceURIParam, QueryParams.localNameParam},
                {QueryParams.namespaceURIParam, QueryParams.localNameParam, QueryParams.contextElementParam},
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new QNameFunction()
        );

        registry.register(
            FUNCTION_NAME,
            new ParamInfo[] {QueryParams.namespaceURIParam, QueryParams.localNameParam, QueryParams.contextElementsListParam},
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The Enumeration of context elements is converted with ArrayUtil.toArray and
                    // passed alongside the two trimmed strings.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).createQName(
                        ((String) arguments[0].evaluate(env)).trim(),
                        ((String) arguments[1].evaluate(env)).trim(),
                        ArrayUtil.toArray((Enumeration)arguments[2].evaluate(env))
                    );
                }
            }
        );

        registry.register(
            FUNCTION_NAME,
            new ParamInfo[] {QueryParams.namespaceURIParam, QueryParams.localNameParam, QueryParams.contextElementsArrayParam},
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // Here the third argument is already an array and is passed through unchanged.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).createQName(
                        ((String) arguments[0].evaluate(env)).trim(),
                        ((String) arguments[1].evaluate(env)).trim(),
                        (Object[]) arguments[2].evaluate(env)
                    );
                }
            }
        );
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMContext ctx = (GOMContext) env.getGenContext();
        XmlDocumentSet documentSet = (XmlDocumentSet) ctx.getDataSource();
        // Both the namespace URI and the local name must evaluate to non-null strings; whitespace
        // around either is removed before the name is built.
        String namespaceURI = ((String) arguments[0].evaluate(env)).trim();
        String localName = ((String) arguments[1].evaluate(env)).trim();

        // With exactly two arguments the context element supplies namespace context; a third
        // argument is cast to GOMElement. Either way a single element, not an array, is passed to
        // createQName.
        return (argumentCount == 2)
            ? documentSet.createQName(namespaceURI, localName, ctx.getContextElement())
            : documentSet.createQName(namespaceURI, localName, (GOMElement) arguments[2].evaluate(env));
    }
}
