/*
 * Registers the findPrefixByNS function, and in some argument shapes its getPrefixByNS alias, to
 * find the prefix bound to a namespace URI. Each call asks the current data source, cast to
 * XmlDocumentSet, to resolvePrefixFromElements using the trimmed URI. The registrations differ
 * only in where the candidate elements come from: the generator's context element, one explicit
 * element, an Enumeration of elements, or a ready Object array.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

import java.util.Enumeration;

/**
 * Defines the findPrefixByNS (getPrefixByNS) function
 */
public final class FindPrefixByNSFunction extends FlexQueryBase
{
    private static final String FIND_PREFIX_NAME = "findPrefixByNS";

    /**
     * Registrations that pass this array answer under both names; the registration that passes
     * FIND_PREFIX_NAME alone exists only as findPrefixByNS.
     */
    private static final String[] FUNCTION_NAMES = {FIND_PREFIX_NAME, "getPrefixByNS"};

    private static final int[] FUNCTION_PARAM_INDEXES = {0, 3};

    /**
     * The first call covers the one- and two-argument single-element forms, handled by this
     * class's evaluate. The later two add anonymous implementations for an element list and an
     * element array; the array form is registered under findPrefixByNS only.
     */
    public static void register(FunctionRegistry registry)
    {
        // 1 parameter version
        registry.register(
            FUNCTION_NAMES,
            new ParamInfo[][] {
                { QueryParams.namespaceURIParam },
                { QueryParams.namespaceURIParam, QueryParams.contextElementParam },
            },
            FUNCTION_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new FindPrefixByNSFunction()
        );

        // 2 parameters version
        registry.register(
            FUNCTION_NAMES, new ParamInfo[] {
                QueryParams.namespaceURIParam,
                QueryParams.contextElementsListParam
            },
            FUNCTION_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The data source is cast to XmlDocumentSet, so this works only when the
                    // generator runs over XML documents; any other source fails the cast.
                    GOMContext ctx = (GOMContext) env.getGenContext();
                    XmlDocumentSet documentSet = (XmlDocumentSet) ctx.getDataSource();

                    // The Enumeration argument is passed through ArrayUtil.toArray, so this lookup
                    // gets its candidates in the same array-shaped call used by the other forms.
                    return documentSet.resolvePrefixFromElements(
                        ((String) arguments[0].evaluate(env)).trim(),
                        ArrayUtil.toArray((Enumeration)arguments[1].evaluate(env))
                    );
                }
            }
        );

        // 2 parameters version
        registry.register(
            FIND_PREFIX_NAME, new ParamInfo[] {
                QueryParams.namespaceURIParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    return ((XmlDocumentSet) ((GOMContext) env.getGenContext()).getDataSource()).resolvePrefixFromElements(
                        ((String) arguments[0].evaluate(env)).trim(),
                        (Object[]) arguments[1].evaluate(env)
                    );
                }
            }
        );
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMContext ctx = (GOMContext) env.getGenContext();
        XmlDocumentSet documentSet = (XmlDocumentSet) ctx.getDataSource();
        // The URI argument must evaluate to a non-null String. Surrounding whitespace is dropped,
        // so a URI typed with stray spaces resolves the same as the bare one.
        String gs = ((String) arguments[0].evaluate(env)).trim();

        // With one argument the context element is the only candidate. Otherwise the second
        // argument is cast to GOMElement. In both cases the element is wrapped in a one-element
        // array, so every form reaches the same array-taking lookup.
        return (argumentCount == 1)
            ? documentSet.resolvePrefixFromElements(gs, new Object[] { ctx.getContextElement() })
            : documentSet.resolvePrefixFromElements(gs, new Object[] { (GOMElement) arguments[1].evaluate(env) });
    }
}
