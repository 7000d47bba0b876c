/*
 * Implements testDefaultNS, a boolean test of whether an element's default namespace matches one
 * of the prefixes in a list separated by spaces or semicolons, where '*' stands for no namespace.
 * The element is the context element or an explicit first argument. When the prefix list is
 * constant, simplify resolves it once through the type registry's XmlDsmType into namespace URIs
 * held in the two fields, and evaluate then only compares strings. Otherwise evaluate maps the
 * element's namespace back to a prefix and searches the list text for it as a whole token.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Messages;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsmType;

import java.util.Vector;

public final class TestDefaultNSFunction extends BooleanQuery
{
    /**
     * First namespace resolved from a constant prefix list (null if not resolved)
     */
    private String defaultNamespace = null;

    /**
     * All namespaces resolved from a constant prefix list (null if only one)
     */
    private String[] defaultNamespaces = null;

    public static void register(FunctionRegistry registry)
    {
        registry.register(
            "testDefaultNS", new ParamInfo[][] {
                {
                    QueryParams.prefixesParam
                },
                {
                    QueryParams.elementParam,
                    QueryParams.prefixesParam
                }
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new TestDefaultNSFunction()
        );
    }

    /**
     * Leaves the cached fields untouched unless the last argument, the prefix list, is constant
     * and a type registry is available. It returns this in every case; its only effect is filling
     * the cache that evaluate checks.
     */
    public FlexQuery simplify(EvalContext env) throws FlexQueryException
    {
        FlexQuery arg = arguments[argumentCount - 1];
        if (!arg.isConstant(env))
            return this;

        TypeRegistry tr = (TypeRegistry) env.getTypeRegistry();
        if (tr == null)
            return this;

        XmlDsmType dt = (XmlDsmType) tr.getDsmType();

        try
        {
            // We expect a constant expression to evaluate to a string
            String prefixes = (String) arg.evaluate(env);

            // Tokenize the prefixes
            // allowed delimiters are semicolons (;) and spaces ( )
            Vector namespaces = new Vector();
            // pos marks where the current token starts and len counts its characters. A delimiter
            // closes the token, and runs of delimiters leave len at 0, so empty tokens are
            // skipped. For "a; b" the tokens are "a" and "b".
            int pos = 0;
            int len = 0;
            int lim = prefixes.length();

            for (int i = 0; i < lim; i++)
            {
                char ch = prefixes.charAt(i);
                if (ch == ';' || ch == ' ')
                {
                    if (len > 0)
                    {
                        String namespace;
                        // A lone '*' means no namespace and is recorded as the empty string rather
                        // than looked up.
                        if (len == 1 && prefixes.charAt(pos)=='*')
                        {
                            namespace = Messages.EMPTY;
                        }
                        else
                        {
                            String prefix = prefixes.substring(pos, pos+len);
                            namespace = dt.getNamespaceUri(prefix);
                        }

                        // A prefix the type cannot resolve gives null and is dropped. Duplicates
                        // are kept out, so the list holds distinct URIs in the order they were
                        // listed.
                        if (namespace != null && !namespaces.contains(namespace))
                            namespaces.add(namespace);
                        len = 0;
                    }

                    pos = i + 1;
                }
                else
                {
                    len++;
                }
            }

            // The loop closes tokens only at delimiters, so a final token with no trailing
            // delimiter is handled here the same way.
            if (len > 0)
            {
                String namespace;
                if (len == 1 && prefixes.charAt(pos)=='*')
                {
                    namespace = Messages.EMPTY;
                }
                else
                {
                    String prefix = prefixes.substring(pos, pos+len);
                    namespace = dt.getNamespaceUri(prefix);
                }

                if (namespace != null && !namespaces.contains(namespace))
                    namespaces.add(namespace);
            }

            // With one URI only defaultNamespace is set; with two or more, both fields are set and
            // defaultNamespace is the first. If nothing resolved, both stay null and evaluate
            // falls back to the text search.
            if (!namespaces.isEmpty())
                defaultNamespace = (String) namespaces.firstElement();

            // Keep the whole list when more than one namespace was resolved
            if (namespaces.size() > 1)
                defaultNamespaces = (String[])namespaces.toArray(new String[namespaces.size()]);
        }
        catch (SyreNixException ex)
        {
            // Lookup failures are rethrown with the prefix argument's source location attached.
            throw new FlexQueryException(ex, arg.getLocation());
        }

        return this;
    }

    public Object evaluate(EvalContext env) throws SyreNixException
    {
        // First, get the DSM element
        DSMElementSource elem;
        if (argumentCount == 1)
        {
            GOMContext ctx = (GOMContext) env.getGenContext();
            elem = (DSMElementSource) ctx.getContextElement().getDSMElement();
        }
        else
        {
            GOMElement goe = (GOMElement) arguments[0].evaluate(env);
            // A null explicit element makes the test false rather than failing.
            if (goe == null)
                return Boolean.FALSE;

            elem = (DSMElementSource) goe.getDSMElement();
        }
        String ns = elem.getDefaultNS();

        String[] ds = defaultNamespaces;
        // The array is set only together with defaultNamespace, so a non-null defaultNamespace
        // alone marks the cached path. Comparisons call equals on the cached URIs, so a null
        // element namespace never matches.
        if (defaultNamespace != null) // the namespaces were resolved in advance
        {
            if (ds != null) // Test more than one namespace
            {
                for (int i=ds.length; --i>=0;)
                    if (ds[i].equals(ns))
                        return Boolean.TRUE;

                return Boolean.FALSE;
            }
            else
            {
                return defaultNamespace.equals(ns) ? Boolean.TRUE : Boolean.FALSE;
            }
        }

        // Otherwise find the element's prefix (or '*' when it has no namespace)
        // and look for it within the <paramref>prefixes</paramref> list.
        XmlDsmType dt = elem.getModelContext();
        // An element with a null or empty default namespace is searched for as '*'. A namespace
        // with no known prefix gives null, and the test is false.
        String prefix = (ns != null && ns.length() > 0)? dt.getPrefix(ns): "*";
        if (prefix != null) // If we do have a prefix
        {
            String prefixes = (String) arguments[argumentCount - 1].evaluate(env);

            int pl = prefix.length();
            int lim = prefixes.length();

            // Search for the prefix in the list of prefixes
            for (int i = 0; true;)
            {
                // A hit counts only if it is preceded by the start of the text or a delimiter, and
                // followed by the end of the text or a delimiter; otherwise the search resumes
                // after it. For prefix "x" in "xs;x", the hit at 0 is followed by 's' and is
                // skipped, and the hit at 3 reaches the end and matches.
                int pos = prefixes.indexOf(prefix, i);
                if (pos < 0)
                    break;

                if (pos > 0)
                {
                    switch (prefixes.charAt(pos-1))
                    {
                        case ' ':
                        case ';':
                            break;

                        default:
                            i = pos + pl;
                            continue;
                    }
                }

                i = pos + pl;
                if (i < lim)
                {
                    switch (prefixes.charAt(i))
                    {
                        case ' ':
                        case ';': // Delimiter found, then match!
                            break;
                        default:
                            continue;
                    }
                }
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }
}
