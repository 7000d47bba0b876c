/*
 * Turns a field element into text by one of the modes returned by getMode. Mode 0 evaluates a
 * compiled formula, mode 1 reads a target attribute, mode 2 reads values at location paths, and
 * mode 3 reads the current element's own value. Mode 4 compiles an included-file expression for
 * field type 4 and yields "*" for field types 0 to 2. resolve prepares, once, the per-mode query
 * or value source and an optional java.text Format. evaluateText and evaluateTexts then fetch raw
 * values through the GenContext, apply the format, convert the values to strings and apply the
 * trim, whitespace and skip options read in resolve. Errors from the query layer are rethrown as
 * GeneratorException with a label for the failing expression.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.category.QueryChecker;
import com.syrenix.data.ElementType;
import com.syrenix.data.AttributeEntry;
import com.syrenix.path.LocationPath;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ListNumbering;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.QuoteScanner;
import com.syrenix.util.SimplePatternFormat;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

public class FormattedField extends FieldElement implements HyperTargetProvider {
    /**
     * Label attached when compiling or evaluating the formula fails.
     */
    private static final String formulaContext = "at Formula Expression";

    /**
     * Label attached when compiling or evaluating the filename expression fails.
     */
    private static final String filenameContext = "at Expression for Filename or URL";

    /**
     * Built in the constructor with this field as owner. It compiles this field's expressions and
     * computes its style regions, and must be initialized in resolve before compiling anything.
     */
    private StockCondition resolver;

    /**
     * The value source built from the field's target.
     */
    private FormulaValue formatterRef = null;

    /**
     * Compiled only in mode 0, and read only by evaluateText in that mode.
     */
    private FlexQuery formulaQuery;

    /**
     * The format object built from the field's pattern.
     */
    private Format valueFormat = null;

    /**
     * A FlexQuery expression compiled from the included file expression.
     */
    private FlexQuery filenameQuery = null;

    /**
     * These four options are read from format in resolve. Until then they keep Java's default of
     * false.
     */
    private boolean trimValues;
    private boolean normalizeWhitespace;
    private boolean skipBlank;
    private boolean skipEmpty;

    /**
     * Created on first request by getHyperTarget.
     */
    private ListNumbering helper = null;

    public FormattedField(XmlGeneratorBase generator) {
        this.resolver = new StockCondition(generator, this);
    }

    public AbstractElementExpression getContent() {
        return resolver;
    }

    /**
     * A splittable field skips all resolution, so its queries, value source and format stay null.
     */
    public void resolve() throws SyreNixException {
        if (isSplittable()) {
            return;
        }

        super.resolve();

        trimValues = format.getBoolean(304152578);
        normalizeWhitespace = format.getBoolean(304152577);
        skipBlank = format.getBoolean(304152579);
        skipEmpty = format.getBoolean(304152580);

        // Must come before compileExpression is used in modes 0 and 4.
        resolver.initialize();

        switch (getMode()) {
            case 0:
                formulaQuery = resolver.compileExpression(
                        getFormula(),
                        formulaContext);
                break;

            case 1:
                AttributeEntry origTarget;
                String patternStr;

                // Without a target, formatterRef stays null and evaluateText returns null in this
                // mode. Any pattern is then passed value type 0, which applyFormat ignores.
                if ((origTarget = getTarget()) != null) {
                    formatterRef = new DelegatingValueQuery(origTarget);
                }
                // The pattern is applied unless getPattern returns the Messages.EMPTY constant
                // itself.
                if ((patternStr = getPattern()) != Messages.EMPTY) {
                    applyFormat(
                            patternStr,
                            origTarget != null ? origTarget.getValueType() : 0);
                }
                break;

            case 2:
                try {
                    LocationPath[] refs = getPaths();
                    // The paths are prepared against the template's query engine before their
                    // value type is requested. Any failure becomes a GeneratorException tied to
                    // this field.
                    LocationPath.prepare(
                            refs,
                            getTemplate().getQueryEngine());

                    if ((patternStr = getPattern()) != Messages.EMPTY) {
                        applyFormat(
                                patternStr,
                                LocationPath.getValueType(getRootRule(), refs));
                    }
                }
                catch (SyreNixException ex) {
                    throw new GeneratorException(ex, this);
                }
                break;

            case 3:
                if ((patternStr = getPattern()) != Messages.EMPTY) {
                    ElementType baseNode = getRootRule();
                    applyFormat(
                            patternStr,
                            baseNode != null ? baseNode.getValueType() : 0);
                }
                break;

            case 4:
                // Only field type 4 gets a filename expression. Other field types leave
                // filenameQuery null.
                if (getFieldType() == 4) {
                    filenameQuery = resolver.compileExpression(
                            getIncludedFileExpr(),
                            filenameContext);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets valueFormat according to the value type. The java.text constructors reject bad patterns
     * with IllegalArgumentException, which becomes a GeneratorException quoting the normalized
     * pattern and the cause.
     */
    private void applyFormat(String patternStr, int valueType)
        throws SyreNixException
    {
        // Value types 0 and 1 get no format. valueFormat stays null and values are emitted
        // unformatted.
        if (valueType == 0 ||
            valueType == 1)
        {
            return;
        }

        try {
            patternStr = Messages.normalize(patternStr, false);
            switch (valueType) {
            case 3:
            case 4:
                // For types 3 and 4, a pattern in which QuoteScanner finds '{', such as "{0}
                // items", becomes a MessageFormat. Any other pattern, such as "#,##0.00", becomes
                // a DecimalFormat.
                if (QuoteScanner.containsChar(patternStr, '{')) {
                    valueFormat = new MessageFormat(patternStr);
                }
                else {
                    valueFormat = new DecimalFormat(patternStr);
                }
                break;

            case 5:
                valueFormat = new SimplePatternFormat(patternStr);
                break;

            case 6:
            case 7:
            case 8:
                valueFormat = ArrayUtil.createFormat(valueType, patternStr);
                break;

            default:
                valueFormat = new MessageFormat(patternStr);
                break;
            }
        } catch (IllegalArgumentException ex) {
            String message = Messages.format(
                    "Invalid pattern/style \"%1%\"\n%2%",
                    patternStr,
                    ex.getMessage());

            throw new GeneratorException(message, this);
        }
    }

    public boolean isRequired2() {
        return true;
    }

    /**
     * With both skip options off, evaluateText returns null only when the raw value itself is
     * null.
     */
    public final boolean isFirstOnly() {
        return !skipBlank && !skipEmpty;
    }

    /**
     * Creates one ListNumbering on the first call and returns that same one on later calls.
     */
    public final ListNumbering getHyperTarget() {
        if (helper == null) {
            helper = new ListNumbering(this);
        }
        return helper;
    }


    /**
     * Returns null when the resolver holds no style references.
     */
    protected Hyperlink[] resolveStyles(GenContext context)
            throws GeneratorException
    {
        return resolver.styleRefs != null
               ? resolver.computeRegions(context)
               : null;
    }

    /**
     * Relies on filenameQuery from resolve, which is set only for mode 4 with field type 4.
     */
    protected String evaluateFilename(GenContext context)
            throws GeneratorException
    {
        try {
            return context.evaluateAsString(filenameQuery);
        } catch (FlexQueryException ex) {
            throw FlexQueryUtils.wrapException(ex, this, filenameContext);
        }
    }

    /**
     * Formats in place and returns the same array. Null entries stay null, and a null or empty
     * array comes back unchanged. MessageFormat takes its arguments as an array, so each value is
     * placed in a reused one-slot array.
     */
    private Object[] formatAll(Object[] values) {
        if (values != null && values.length > 0) {
            if (valueFormat instanceof MessageFormat) {
                Object[] temp = new Object[1];
                for (int i = 0; i < values.length; i++) {
                    Object value = values[i];
                    if (value != null) {
                        temp[0] = value;
                        values[i] = valueFormat.format(temp);
                    }
                }
            }
            else {
                for (int i = 0; i < values.length; i++) {
                    Object value = values[i];
                    if (value != null) {
                        values[i] = valueFormat.format(value);
                    }
                }
            }
        }
        return values;
    }

    public boolean isApplicable(GenContext context) {
        switch (getMode()) {
        case 0:
        case 4:
            return false;

        // When there is no target, this case falls through to the mode 2 case and returns true.
        case 1:
            AttributeEntry target = getTarget();
            if (target != null) {
                return target.isMultiValued();
            }

        case 2:
            return true;

        case 3:
            return context.currentElement().isMultiValued();

        default:
            return true;
        }
    }

    /**
     * Mode 2, any unlisted mode, and mode 4 with a field type outside 0 to 2 all leave value null,
     * so the method returns null.
     */
    public String evaluateText(GenContext context) throws GeneratorException {
        Object value = null;

        switch (getMode()) {
        case 0:
            try {
                value = context.evaluateObject(formulaQuery);
            } catch (FlexQueryException ex) {
                throw FlexQueryUtils.wrapException(ex, this, formulaContext);
            }
            break;

        case 1:
            if (formatterRef != null) {
                try {
                    value = formatterRef.getValue(
                            context.currentElement(),
                            context);
                } catch (SyreNixException ex) {
                    throw FlexQueryUtils.wrapException(ex, this, null);
                }
            }
            // MessageFormat needs its argument wrapped in an array, while the other formats take
            // the value directly.
            if (valueFormat != null && value != null) {
                if (valueFormat instanceof MessageFormat) {
                    value = valueFormat.format(new Object[] { value });
                }
                else {
                    value = valueFormat.format(value);
                }
            }
            break;

        case 3:
            try {
                value = context.currentElement().getValue(context);
            } catch (SyreNixException ex) {
                throw FlexQueryUtils.wrapException(ex, this, null);
            }
            if (valueFormat != null && value != null) {
                if (valueFormat instanceof MessageFormat) {
                    value = valueFormat.format(new Object[] { value });
                }
                else {
                    value = valueFormat.format(value);
                }
            }
            break;

        case 4:
            switch (getFieldType()) {
            case 0:
            case 1:
            case 2:
                value = "*";
                break;
            }
            break;
        }

        if (value == null) {
            return null;
        }

        String text = QueryChecker.asString(value);
        // When normalizing, the trim flag is passed into normalize, so a separate trim() runs only
        // when normalization is off. Example: trimValues on and normalizeWhitespace off turns " a
        // " into "a".
        if (normalizeWhitespace) {
            text = Messages.normalize(text, trimValues, trimValues);
        }
        else if (trimValues) {
            text = text.trim();
        }

        // Example: with skipEmpty set and no trimming, "  " is kept. With skipBlank set, it
        // becomes null.
        if (( skipBlank && Messages.isBlank(text)) ||
            ( skipEmpty && text.length() == 0) )
        {
            return null;
        }

        return text;
    }

    /**
     * Only modes 1, 2 and 3 collect values, so any other mode returns Messages.EMPTY_ARRAY. Each
     * value gets the same cleanup as in evaluateText. Skipped entries are dropped rather than
     * replaced, so the result can be shorter than the raw values, or a new zero-length array when
     * every entry is dropped.
     */
    public String[] evaluateTexts(GenContext context) throws GeneratorException {
        Object[] values = null;

        try {
            switch (getMode()) {
            case 1:
                if (formatterRef != null) {
                    values = formatterRef.getValues(
                            context.currentElement(),
                            context);
                }
                if (valueFormat != null) {
                    values = formatAll(values);
                }
                break;

            case 3:
                values = context.currentElement().getValues(context);
                if (valueFormat != null) {
                    values = formatAll(values);
                }
                break;

            case 2:
                values = context.collectValuesFromParams(getPaths());

                if (valueFormat != null) {
                    values = formatAll(values);
                }
                break;
            }
        }
        catch (SyreNixException ex) {
            throw FlexQueryUtils.wrapException(ex, this, null);
        }

        if (values == null || values.length == 0) {
            return Messages.EMPTY_ARRAY;
        }

        Vector vect = new Vector(values.length);

        String text;
        for (int i = 0; i < values.length; i++) {
            text = QueryChecker.asString(values[i]);

            if (normalizeWhitespace) {
                text = Messages.normalize(text, trimValues, trimValues);
            }
            else if (trimValues) {
                text = text.trim();
            }

            if ((skipBlank && Messages.isBlank(text)) ||
                (skipEmpty && text.length() == 0) )
            {
                continue;
            }

            vect.add(text);
        }

        return (String[])vect.toArray(new String[vect.size()]);
    }
}
