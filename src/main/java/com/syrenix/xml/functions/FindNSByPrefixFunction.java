/*
 * Registers three overloads of a prefix-to-namespace lookup and answers each one the same way. It
 * takes the XmlDocumentSet from the generator context, trims the evaluated prefix and calls
 * getNamespaceOrEmpty with either one element or an array of elements. This class's own evaluate
 * serves the single-element signatures. Two anonymous FlexQueryBase subclasses serve the
 * enumeration and array forms. No state is kept between calls.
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
 * Resolves a namespace URI from a prefix. The single-element and enumeration overloads are
 * registered under both findNSByPrefix and getNSByPrefix; the array overload is registered only
 * under findNSByPrefix.
 */
public final class FindNSByPrefixFunction extends FlexQueryBase
{
    private static final String FIND_NS_NAME = "findNSByPrefix";

    private static final String[] FIND_NS_FUNCTION_NAMES = {FIND_NS_NAME, "getNSByPrefix"};

    /**
     * The first two registrations pass this index array together with both names; the array
     * registration passes neither.
     */
    private static final int[] FIND_NS_PARAM_INDEXES = {0, 3};

    public static void register(FunctionRegistry registry)
    {
        // One instance serves both signatures, and evaluate tells them apart only by
        // argumentCount.
        registry.register(
            FIND_NS_FUNCTION_NAMES, new ParamInfo[][] {
                { QueryParams.prefixParam },
                { QueryParams.prefixParam, QueryParams.contextElementParam },
            },
            FIND_NS_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new FindNSByPrefixFunction()
        );

        // The evaluated enumeration is drained into an array by ArrayUtil.toArray before lookup,
        // so the document set sees the same argument type as in the array overload.
        registry.register(
            FIND_NS_FUNCTION_NAMES, new ParamInfo[] {
                QueryParams.prefixParam,
                QueryParams.contextElementsListParam
            },
            FIND_NS_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // Flattening the enumeration lets the list and array overloads share
                    // resolveNSFromElements.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).getNamespaceOrEmpty(
                        ((String) arguments[0].evaluate(env)).trim(),
                        ArrayUtil.toArray((Enumeration)arguments[1].evaluate(env))
                    );
                }
            }
        );

        registry.register(
            FIND_NS_NAME, new ParamInfo[] {
                QueryParams.prefixParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The prefix is evaluated before the array argument, and the evaluated value
                    // is cast to Object[] with no conversion.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).getNamespaceOrEmpty(
                        ((String) arguments[0].evaluate(env)).trim(),
                        (Object[]) arguments[1].evaluate(env)
                    );
                }
            }
        );
    }

    /**
     * The prefix is trimmed. With one argument the context element is used; otherwise the second
     * argument is passed as evaluated.
     */
    public Object evaluate(EvalContext env) throws SyreNixException
    {
        GOMContext ctx = (GOMContext) env.getGenContext();
        XmlDocumentSet documentSet = (XmlDocumentSet) ctx.getDataSource();
        // trim is called without a null check, so a prefix expression yielding null fails here
        // with a NullPointerException.
        String prefix = ((String) arguments[0].evaluate(env)).trim();

        // A call such as findNSByPrefix("xs") has argumentCount 1 and resolves against the current
        // context element. With two arguments, the evaluated element is passed even when it is
        // null.
        return (argumentCount == 1)
            ? documentSet.getNamespaceOrEmpty(prefix, ctx.getContextElement())
            : documentSet.getNamespaceOrEmpty(prefix, (GOMElement) arguments[1].evaluate(env));
    }
}
