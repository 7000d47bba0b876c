/*
 * Implements loadXMLDocument, which loads an XML document from a URI through the current
 * XmlDocumentSet and returns it wrapped as a generator element. An optional second argument is
 * handed to loadDocumentWithKey as a key. A blank URI, after trimming, returns null without
 * touching the data source.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentModel;
import com.syrenix.xml.XmlDocumentSet;

public final class LoadXMLDocumentFunction extends GeneratorFunction
{
    public static void register(FunctionRegistry registry)
    {
        registry.register(
            "loadXMLDocument", new ParamInfo[][] {
                {QueryParams.xmlURIParam},
                {QueryParams.xmlURIParam, QueryParams.keyParam},
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new LoadXMLDocumentFunction()
        );
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        String uri = evaluateString(env, 0).trim();
        if (uri.length() == 0)
            return null;

        GOMContext ctx = (GOMContext) env.getGenContext();
        XmlDocumentSet ds = (XmlDocumentSet) ctx.getDataSource();

        // The key is passed on as whatever object the argument evaluates to, with no conversion.
        XmlDocumentModel doc = (argumentCount > 1)
            ? ds.loadDocumentWithKey(uri, evaluateArgument(env, 1))
            : ds.loadDocument(uri);

        return ctx.createElement(doc);
    }
}
