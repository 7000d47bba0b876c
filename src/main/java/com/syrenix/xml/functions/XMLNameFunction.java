/*
 * Registers the toXMLName family, with makeQualifiedName as an alias in some shapes, together with
 * setXMLNameForm and getXMLNameForm; each toXMLName variant formats a name through the current
 * XmlDocumentSet. A name comes from a QName via formatQName, or from a namespace URI plus local
 * name via formatName. Namespace context comes from the context element, one explicit element, an
 * Enumeration or an Object array. Each variant needs a form index into XmlConstants.FORM_NAMES,
 * given by an optional leading form argument or taken from the static currentForm that
 * setXMLNameForm changes.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

import java.util.Enumeration;

/**
 * Abstract, so it is only instantiated as the anonymous implementations registered below, each of
 * which supplies its own evaluate.
 */
public abstract class XMLNameFunction extends FlexQueryBase
{
    private static final String TO_XML_NAME = "toXMLName";

    /**
     * Registrations passing this array answer under both names; those passing TO_XML_NAME alone
     * exist only as toXMLName.
     */
    private static final String[] TO_XML_NAME_FUNCTIONS = {TO_XML_NAME, "makeQualifiedName"};

    private static final int[] TO_XML_NAME_PARAM_INDEXES = {0, 3};

    /**
     * Static, so one setting is shared by every variant without a form argument and by every
     * instance. It starts at FORM_QUALIFIED and is changed only by setXMLNameForm.
     */
    private static int currentForm = XmlConstants.FORM_QUALIFIED;

    public static void register(FunctionRegistry registry)
    {
        // The same "form" description is reused by every variant that takes an explicit form as
        // its first argument.
        ParamInfo formParam = new ParamInfo("form", STRING_CLASS);

        // Register setXMLNameForm & getXMLNameForm functions
        registry.register("setXMLNameForm", new ParamInfo[] {formParam}, XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Holds the form index resolved in simplify, or -1 when the argument is not
                // constant. evaluate relies on simplify having run first to set it.
                private int formIndex;

                public FlexQuery simplify(EvalContext env) throws FlexQueryException
                {
                    formIndex = resolveFormIndex(env, arguments[0]);
                    return this;
                }

                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The previous form's index is captured before the update, so the call returns
                    // the name of the form that was in effect, not the new one; a caller can pass
                    // that name back later to restore the earlier setting.
                    int idx = currentForm;
                    // An invalid form name throws from parseForm before the assignment, so
                    // currentForm keeps its old value.
                    currentForm = (formIndex >= 0)? formIndex: parseForm(env, arguments[0]);
                    return XmlConstants.FORM_NAMES[idx];
                }
            }
        );

        // A null ParamInfo array registers getXMLNameForm with no parameters; it reports the name
        // of the shared current form.
        registry.register(
            "getXMLNameForm", (ParamInfo[]) null,
            XmlConstants.XML_FUNCTION_GROUP,
            (FlexQueryBase) new XMLNameFunction()
            {
                public Object evaluate(EvalContext env)
                {
                    return XmlConstants.FORM_NAMES[currentForm];
                }
            }
        );

        // Register toXMLName & makeQualifiedName functions
        // first set of functions is for resolving by qualified name

        // 1 parameter version
        registry.register(
            TO_XML_NAME_FUNCTIONS,
            new ParamInfo[][] {
                { QueryParams.qNameParam },
                { QueryParams.qNameParam, QueryParams.contextElementParam },
            },
            TO_XML_NAME_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // The one-argument form takes namespace context from the context element; a second
                // argument is cast to GOMElement instead.
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    GOMContext ctx = (GOMContext) env.getGenContext();

                    return ((XmlDocumentSet) ctx.getDataSource()).formatQName(
                        currentForm,
                        (QName) arguments[0].evaluate(env),
                        (argumentCount == 1)? ctx.getContextElement(): (GOMElement) arguments[1].evaluate(env)
                    );
                }
            }
        );

        // 1 parameter version, with parameter 1 - <paramref>form</paramref>
        registry.register(
            TO_XML_NAME, new ParamInfo[][] {
                {
                    formParam,
                    QueryParams.qNameParam
                },
                {
                    formParam,
                    QueryParams.qNameParam,
                    QueryParams.contextElementParam
                }
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Same pattern as formIndex: a constant form index resolved in simplify, or -1 to
                // parse the form on every call.
                private int elementFormIndex;

                public FlexQuery simplify(EvalContext env) throws FlexQueryException
                {
                    this.elementFormIndex = resolveFormIndex(env, arguments[0]);
                    return this;
                }

                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    GOMContext ctx = (GOMContext) env.getGenContext();

                    // The form comes first, so the QName sits at index 1 and the optional element
                    // at index 2, hence the argumentCount == 2 test for the no-element case.
                    return ((XmlDocumentSet) ctx.getDataSource()).formatQName(
                        (elementFormIndex >= 0)? elementFormIndex: parseForm(env, arguments[0]),
                        (QName) arguments[1].evaluate(env),
                        (argumentCount == 2)? ctx.getContextElement(): (GOMElement) arguments[2].evaluate(env)
                    );
                }
            }
        );

        // 1 parameter version
        registry.register(
            TO_XML_NAME_FUNCTIONS,
            new ParamInfo[] { QueryParams.qNameParam, QueryParams.contextElementsListParam },
            TO_XML_NAME_PARAM_INDEXES,
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Takes namespace context from every element of an Enumeration, converted with
                // ArrayUtil.toArray, and uses the shared currentForm.
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    return (
                        (XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()
                    ).formatQName(
                        currentForm,
                        (QName) arguments[0].evaluate(env),
                        ArrayUtil.toArray((Enumeration)arguments[1].evaluate(env))
                    );
                }
            }
        );

        // 1 parameter version
        registry.register(
            TO_XML_NAME, new ParamInfo[] {
                QueryParams.qNameParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Same as the list form, but the elements arrive as an Object array and are passed
                // through unchanged.
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).formatQName(
                        currentForm,
                        (QName) arguments[0].evaluate(env),
                        (Object[]) arguments[1].evaluate(env)
                    );
                }
            }
        );

        // 1 parameter version, with parameter 1 - <paramref>form</paramref>
        registry.register(
            TO_XML_NAME, new ParamInfo[] {
                formParam,
                QueryParams.qNameParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Constant form index from simplify, or -1 when the form must be parsed on each
                // call.
                private int arrayFormIndex;

                public FlexQuery simplify(EvalContext env) throws FlexQueryException
                {
                    arrayFormIndex = resolveFormIndex(env, arguments[0]);
                    return this;
                }

                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The form, QName and element array sit at indexes 0, 1 and 2 respectively.
                    return ((XmlDocumentSet) ((GOMContext) env.getGenContext()).getDataSource()).formatQName(
                        (arrayFormIndex >= 0)? arrayFormIndex: parseForm(env, arguments[0]),
                        (QName) arguments[1].evaluate(env),
                        (Object[]) arguments[2].evaluate(env)
                    );
                }
            }
        );

        // Second set of functions is for resolving by namespace URI and local name
        // - 2 parameter version
        registry.register(
            TO_XML_NAME,
            new ParamInfo[][] {
                { QueryParams.namespaceURIParam, QueryParams.localNameParam },
                { QueryParams.namespaceURIParam, QueryParams.localNameParam, QueryParams.contextElementParam },
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Formats from a namespace URI and a local name, both trimmed, instead of a QName.
                // With two arguments the context element supplies namespace context.
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    GOMContext ctx = (GOMContext) env.getGenContext();

                    return ((XmlDocumentSet) ctx.getDataSource()).formatName(
                        currentForm,
                        ((String) arguments[0].evaluate(env)).trim(),
                        ((String) arguments[1].evaluate(env)).trim(),
                        (argumentCount == 2)? ctx.getContextElement(): (GOMElement) arguments[2].evaluate(env)
                    );
                }
            }
        );

        // 2 parameter version, with parameter 1 - <paramref>form</paramref>
        registry.register(
            TO_XML_NAME,
            new ParamInfo[][] {
                {
                    formParam,
                    QueryParams.namespaceURIParam,
                    QueryParams.localNameParam
                },
                {
                    formParam,
                    QueryParams.namespaceURIParam,
                    QueryParams.localNameParam,
                    QueryParams.contextElementParam
                }
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                // Constant form index from simplify, or -1 when the form must be parsed on each
                // call.
                private int namespaceFormIndex;

                public FlexQuery simplify(EvalContext env) throws FlexQueryException
                {
                    this.namespaceFormIndex = resolveFormIndex(env, arguments[0]);
                    return this;
                }

                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    GOMContext ctx = (GOMContext) env.getGenContext();

                    // The leading form shifts everything by one, so argumentCount == 3 means no
                    // explicit element and index 3 holds the element when present.
                    return ((XmlDocumentSet) ctx.getDataSource()).formatName(
                        (namespaceFormIndex >= 0)? namespaceFormIndex: parseForm(env, arguments[0]),
                        ((String) arguments[1].evaluate(env)).trim(),
                        ((String) arguments[2].evaluate(env)).trim(),
                        (argumentCount == 3)? ctx.getContextElement(): (GOMElement) arguments[3].evaluate(env)
                    );
                }
            }
        );

        // 2 parameter version
        registry.register(
            TO_XML_NAME,
            new ParamInfo[] {
                QueryParams.namespaceURIParam,
                QueryParams.localNameParam,
                QueryParams.contextElementsListParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new XMLNameFunction()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // The list variant of the URI and local-name form; the Enumeration at index 2
                    // is converted before formatting.
                    return ((XmlDocumentSet) ((GOMContext) env.getGenContext()).getDataSource()).formatName(
                        currentForm,
                        ((String) arguments[0].evaluate(env)).trim(),
                        ((String) arguments[1].evaluate(env)).trim(),
                        ArrayUtil.toArray((Enumeration)arguments[2].evaluate(env))
                    );
                }
            }
        );

        // 2 parameter version
        registry.register(
            TO_XML_NAME,
            new ParamInfo[] {
                QueryParams.namespaceURIParam,
                QueryParams.localNameParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // Declared as a plain FlexQueryBase, yet it reads currentForm because the
                    // anonymous class is written inside this class.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).formatName(
                        currentForm,
                        ((String) arguments[0].evaluate(env)).trim(),
                        ((String) arguments[1].evaluate(env)).trim(),
                        (Object[]) arguments[2].evaluate(env)
                    );
                }
            }
        );

        // 2 parameter version, with parameter 1 - <paramref>form</paramref>
        registry.register(
            TO_XML_NAME, new ParamInfo[] {
                formParam,
                QueryParams.namespaceURIParam,
                QueryParams.localNameParam,
                QueryParams.contextElementsArrayParam
            },
            XmlConstants.XML_FUNCTION_GROUP,
            new FlexQueryBase()
            {
                // Constant form index from simplify, or -1 when the form must be parsed on each
                // call.
                private int nsArrayFormIndex;

                public FlexQuery simplify(EvalContext env) throws FlexQueryException
                {
                    nsArrayFormIndex = resolveFormIndex(env, arguments[0]);
                    return this;
                }

                public Object evaluate(EvalContext env) throws SyreNixException
                {
                    // Four arguments: form, namespace URI, local name and element array, at
                    // indexes 0 to 3.
                    return ((XmlDocumentSet) ((GOMContext)env.getGenContext()).getDataSource()).formatName(
                        (nsArrayFormIndex >= 0)? nsArrayFormIndex: parseForm(env, arguments[0]),
                        ((String) arguments[1].evaluate(env)).trim(),
                        ((String) arguments[2].evaluate(env)).trim(),
                        (Object[]) arguments[3].evaluate(env)
                    );
                }
            }
        );
    }

    /**
     * Returns -1 for a non-constant form, so the caller defers parsing until evaluation. A
     * constant form is parsed now, and an invalid value is rethrown as a FlexQueryException
     * carrying the argument's location, so the error is raised during simplify rather than at
     * evaluation.
     */
    private static int resolveFormIndex(EvalContext env, FlexQuery formParam) throws FlexQueryException
    {
        if (!formParam.isConstant(env))
            return -1;

        try
        {
            return XMLNameFunction.parseForm(env, formParam);
        }
        catch (SyreNixException ex)
        {
            throw new FlexQueryException(ex, formParam.getLocation());
        }
    }

    private static int parseForm(EvalContext env, FlexQuery formParam) throws SyreNixException
    {
        // The trimmed name is interned because the loop below compares by identity; that
        // comparison matches only if the FORM_NAMES entries are interned strings as well.
        String formName = ((String) formParam.evaluate(env)).trim().intern();
        // Scans from the last entry down and returns the matching index, the value stored in
        // currentForm or passed to formatQName and formatName. A form written with surrounding
        // spaces matches the same entry as the bare name.
        for (int i = XmlConstants.FORM_NAMES.length; --i >= 0;)
            if (formName == XmlConstants.FORM_NAMES[i])
                return i;

        // Any name that matches no entry, including an empty one, ends the call with this
        // exception.
        throw new SyreNixException("Invalid 'form' parameter value");
    }
}
