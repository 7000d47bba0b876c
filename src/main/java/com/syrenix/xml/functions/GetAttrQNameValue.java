/*
 * Resolves an attribute as a QName for FlexQuery expressions. The attribute is read from the
 * context element, or from an element given as the first argument. A value that is not already a
 * QName is trimmed and parsed through the XmlDocumentSet data source, with that element as
 * context. When the attribute name is a constant, simplify replaces the call with a nested query
 * bound to that name.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.DelegatingValueQuery;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

/**
 * GetAttrQNameValue flexquery action.
 */
public final class GetAttrQNameValue extends FlexQueryBase {
    /**
     * Both signatures share one name: with only an attribute name the context element is used, and
     * with two arguments the element comes first and the name last.
     */
    public static void register(FunctionRegistry r) {
        r.register("getAttrQNameValue",
                            new ParamInfo[][] {
                new ParamInfo[] { QueryParams.attrNameParam },
                new ParamInfo[] { QueryParams.elementParam, QueryParams.attrNameParam }
            },
            XmlConstants.XML_FUNCTION_GROUP, new GetAttrQNameValue());
    }

    public FlexQuery simplify(EvalContext context) throws FlexQueryException {
        // The name is the last argument in both signatures, so argumentCount - 1 finds it
        // whichever form was called.
        FlexQuery nameQ = arguments[argumentCount - 1];

        // A name that can change between evaluations cannot be bound in advance, so the generic
        // evaluate below keeps handling it.
        if (!nameQ.isConstant(context)) return this;

        String attrName;

        try {
            attrName = ((String)nameQ.evaluate(context)).trim();
        }
        catch(SyreNixException ex) {
            // A failure while evaluating the constant name is reported at the name argument's
            // location in the expression.
            throw new FlexQueryException(ex, nameQ.getLocation());
        }

        // The element query is passed only for the two-argument form; null makes AttrValueQuery
        // use the current element instead.
        return new AttrValueQuery(attrName,
                                  argumentCount > 1 ? arguments[0] : null);
    }

    public Object evaluate(EvalContext ctx) throws SyreNixException {
        GOMContext context = (GOMContext)ctx.getContext();
        GOMElement elem;
        String attrName;

        if (argumentCount == 1) {
            elem = context.getContextElement();
            attrName = (String)arguments[0].evaluate(ctx);
        }
        else {
            elem = (ElementNode)arguments[0].evaluate(ctx);

            // A null element yields null instead of an attribute lookup.
            if (elem == null) return null;

            attrName = (String)arguments[1].evaluate(ctx);
        }

        Object s = elem.getAttributeValue(context, attrName.trim());

        // A null or a value already held as a QName is returned unchanged; anything else, e.g. "
        // a:b ", is trimmed to "a:b" and parsed with elem as context.
        if (!(s instanceof QName) && s != null)
            s = ((XmlDocumentSet)context.getDataSource()).parseQName(
                                                   s.toString().trim(), elem);

        return s;
    }

    private static final class AttrValueQuery extends DelegatingValueQuery {
        AttrValueQuery(String attrName, FlexQuery elemQ) {
            super(attrName);
            elementQuery = elemQ;
        }

        public Class getResultClass() {
            return QName.qNameClass;
        }

        public Object evaluate(EvalContext ctx) throws SyreNixException {
            GenContext context = (GenContext)ctx.getContext();
            ElementNode elem;

            if (elementQuery != null) {
                elem = (ElementNode)elementQuery.evaluate(ctx);

                if (elem == null) return null;
            }
            else
                elem = context.currentElement();

            Object s = getValue(elem, context);

            if (!(s instanceof QName) && s != null)
                s = ((XmlDocumentSet)context.getDataSource()).parseQName(
                                                            s.toString().trim(),
                                                            elem);
            return s;
        }

        private FlexQuery elementQuery;
    }
}
