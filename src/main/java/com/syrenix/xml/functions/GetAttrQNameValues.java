/*
 * Resolves a multi-valued attribute as an array of QNames for FlexQuery expressions, reading from
 * the context element or from an element given as the first argument. Values not already held as a
 * QName array are converted one by one. Null and blank entries are dropped, and the rest are
 * trimmed and parsed by the XmlDocumentSet data source against the element's DSMElementSource. As
 * in the single-value form, a constant attribute name lets simplify replace the call with a nested
 * query bound to that name.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.element.DelegatingValueQuery;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

/**
 * GetAttrQNameValues flexquery action.
 */
public final class GetAttrQNameValues extends FlexQueryBase {
    public static void register(FunctionRegistry r) {
        r.register("getAttrQNameValues",
                    new ParamInfo[][] {
                new ParamInfo[] { QueryParams.attrNameParam },
                new ParamInfo[] { QueryParams.elementParam, QueryParams.attrNameParam }
            },
            XmlConstants.XML_FUNCTION_GROUP, new GetAttrQNameValues());
    }

    public GetAttrQNameValues() {
        // Declares the result type as a QName array, the same class AttrValuesQuery reports after
        // simplification.
        super(QName.qNameArrayClass);
    }

    public FlexQuery simplify(EvalContext context) throws FlexQueryException {
        FlexQuery nameQ = arguments[argumentCount - 1];

        // A non-constant name stays on the generic path and is evaluated again on every call.
        if (!nameQ.isConstant(context)) return this;

        String attrName;

        try {
            attrName = ((String)nameQ.evaluate(context)).trim();
        }
        catch(SyreNixException ex) {
            throw new FlexQueryException(ex, nameQ.getLocation());
        }

        return new AttrValuesQuery(attrName,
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
            elem = (GOMElement)arguments[0].evaluate(ctx);

            // A null element gives an empty array rather than null, so the result can be iterated
            // without a null check.
            if (elem == null) return new QName[0];

            attrName = (String)arguments[1].evaluate(ctx);
        }

        Object[] s = elem.getAttributeValues(context, attrName.trim());

        // Values already held as QName[] are returned as they are, with no filtering of null or
        // blank entries.
        if (s instanceof QName[]) return s;

        int len = s.length;
        QName[] ss = new QName[len];

        if (len > 0) {
            XmlDocumentSet documents = (XmlDocumentSet)context.getDataSource();
            DSMElementSource ds = (DSMElementSource)elem.getDSMElement();
            int i = 0;

            for(int j = 0;j < len;j++) {
                Object attrValue = s[j];

                // i counts kept entries and advances only when a value is parsed, so ss is filled
                // from index 0 with no gaps.
                if (attrValue == null) continue;

                String attr = attrValue.toString().trim();

                if (attr.length() == 0) continue;

                ss[i++] = documents.parseQName(attr, ds);
            }

            // Shrinks the array when entries were skipped; e.g. values {"a:x", " ", null} give len
            // 3 and i 1, so a one-element array is returned.
            if (i != len) ss = ArrayUtil.copyOf(ss, i);
        }

        return ss;
    }

    private static final class AttrValuesQuery extends DelegatingValueQuery {
        AttrValuesQuery(String attrName, FlexQuery elemQ) {
            super(attrName);
            elementQuery = elemQ;
        }

        public Class getResultClass() {
            return QName.qNameArrayClass;
        }

        public Object evaluate(EvalContext ctx) throws SyreNixException {
            GenContext context = (GenContext)ctx.getContext();
            ElementNode elem;

            if (elementQuery != null) {
                elem = (ElementNode)elementQuery.evaluate(ctx);

                // Returns an empty array rather than null, matching the outer evaluate.
                if (elem == null) return new QName[0];
            }
            else
                elem = context.currentElement();

            Object[] s = getValues(elem, context);

            // The conversion below repeats the outer evaluate's loop, applied to the values
            // fetched under the name bound at simplification.
            if (s instanceof QName[]) return s;

            int len = s.length;
            QName[] ss = new QName[len];

            if (len > 0) {
                XmlDocumentSet documents = (XmlDocumentSet)context
                                                           .getDataSource();

                DSMElementSource ds = (DSMElementSource)elem.getDSMElement();
                int i = 0;

                for(int j = 0;j < len;j++) {
                    Object attrValue = s[j];

                    if (attrValue == null) continue;

                    String attr = attrValue.toString().trim();

                    if (attr.length() == 0) continue;

                    ss[i++] = documents.parseQName(attr, ds);
                }

                if (i != len) ss = ArrayUtil.copyOf(ss, i);
            }

            return ss;
        }

        private FlexQuery elementQuery;
    }
}
