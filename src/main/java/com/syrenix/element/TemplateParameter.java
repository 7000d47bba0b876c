/*
 * Defines one template parameter whose settings live in a ParamStore keyed by numeric property
 * ids, with the fields below kept as cached copies that reload and refreshFlags rebuild. At run
 * time a value arrives through setValue, checked and normalized by coerceValue, or through
 * assignFrom, taken from another parameter. resolveValue then decides once, until cleared, whether
 * that value or the default stands. The default is either the stored value or the result of a
 * compiled default expression, and defaultState tracks that expression so cyclic evaluation is
 * caught. reload or refreshFlags must run before parsing or coercion, and compileDefaultExpression
 * before the expression is evaluated; as a FlexQuery, the parameter evaluates to its resolved
 * value.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

public class TemplateParameter extends FlexQueryBase
        implements TemplateOptions, Cloneable {

    // Indexed by the parameter type code
    private static final int[] typeIndexMap = {0, 5, 1, 3, 4, 7, 2, 0, 0};

    /**
     * Element class for each type code 0 to 8, which refreshFlags copies into elementClass and
     * valueClass. typeIndexMap is indexed the same way, so typeCode must lie in that range when
     * refreshFlags reaches these lookups. The group type 0 maps to null because a group takes no
     * value.
     */
    private static final Class[] typeClassMap = {
            null,
            FlexQueryTypes.BOOLEAN_CLASS,
            FlexQueryTypes.OBJECT_CLASS,
            FlexQueryTypes.NUMBER_CLASS,
            FlexQueryTypes.INTEGER_CLASS,
            FlexQueryTypes.STRING_CLASS,
            FlexQueryTypes.OBJECT_CLASS,
            FlexQueryTypes.OBJECT_CLASS,
            GOMElement.CLASS
    };

    /**
     * Message patterns for Messages.format. %1% receives displayName, and the numbered slots in
     * the later patterns take their arguments in the order each caller passes them.
     */
    private static final String defaultValueContextMsg = "at Expression for Default Value of Parameter '%1%'";
    private static final String defaultValueErrorMsg = "Invalid expression for default value of parameter '%1%'";

    private static final String enableCondContextMsg = "at Expression for Enabling Condition of Parameter '%1%'";
    private static final String enableCondErrorMsg = "Invalid expression for enabling condition of parameter '%1%'";

    private static final String noValueMsg = "The template parameter '%1%' accepts no value!";

    private static final String cyclicDefaultMsg = "Cannot process the expression for default value of parameter '%1%' because\n" +
            "this involves cyclic dependency on such expressions of other parameters!";
    private static final String computedDefaultContextMsg = "When assigning computed default value of parameter '%1%'";

    private static final String illegalValueMsg = "Illegal value passed to template parameter '%1%'\n" +
            "Received instance of %2%\n" +
            "Must be instance of %3%";
    private static final String illegalListItemMsg = "Illegal list value item passed to template parameter '%1%'\n" +
            "Received instance of %2%\n" +
            "Must be instance of %3%";

    /**
     * Used by assignFrom when resolving the source fails. %1% and %2% name the source parameter
     * and its template location, and %3% and %4% name the receiving parameter and its location.
     */
    private static final String passSourceContextMsg = "When obtaining the value of parameter '%1%' of template: %2%\n" +
            "and passing it to parameter '%3%' of template: %4%";
    /**
     * Filled by throwTypeMismatch with the two names and locations as above, then %5% the source
     * type name and %6% the receiving type name.
     */
    private static final String passMismatchMsg = "Cannot pass the value of parameter '%1%' of template: %2%\n" +
            "to parameter '%3%' of template: %4%\n" +
            "The source parameter has '%5%' data type that does not\n" +
            "match to '%6%' data type of the receiving parameter.";

    /**
     * All stored properties of the parameter. Every cached field below is derived from it by
     * reload, and the copy constructor duplicates it with ParamStore.clone.
     */
    private ParamStore values;

    /**
     * Template owning the parameter. It supplies the source locations in the pass messages and the
     * base URL in getDescription, and the copy constructor does not copy it.
     */
    TemplateImpl owner;
    /**
     * Shown whenever the stored name in id 1 is empty.
     */
    protected String displayName = "???";
    int index = 0;

    private Object userData = null;

    /**
     * Compiled from the text of id 2; it is null until a condition has been compiled.
     */
    private FlexQuery enableCondition = null;
    /**
     * Cached from id 768 by reload.
     */
    private boolean enabledFlag;

    /**
     * Working selection; readSelectedIndex and resetSelectedIndex go back to the stored id 769.
     */
    private int selectedIndex;

    /**
     * Stays -1 until refreshFlags reads id 1024; getTypeName prints "???" while it is negative.
     */
    private int typeCode = -1;
    private Class elementClass;
    private boolean arrayFlag;
    private String listDelimiters;
    private Class valueClass;
    /**
     * Bits set by refreshFlags. Bits 1, 2 and 4 come from ids 1025 to 1027 and only for type 2;
     * bits 8 and 0x10 come from ids 1282 and 1283 and only for arrays. coerceValue and assignFrom
     * read 1 as trim, 2 as Messages.normalize, 4 as empty text or items being dropped or
     * undefined, and 8 as an empty list being undefined. parseListValue reads 0x10 as backslash
     * escapes.
     */
    private int flags;

    /**
     * valueSet tells whether currentValue came from setValue or assignFrom. valueResolved tells
     * whether resolveValue may return currentValue without checking the default again.
     */
    private Object currentValue;
    private boolean valueResolved = false;
    private boolean valueSet = false;

    public static final int KIND_NONE = 0;
    public static final int KIND_SINGLE = 1;
    public static final int KIND_MULTI = 2;

    /**
     * 0 means defaultValue is ready to use. 1 means a compiled default expression still has to be
     * evaluated. 2 means that evaluation is running, which evaluateDefaultExpression treats as a
     * cycle.
     */
    private int defaultState;
    private FlexQuery defaultExpression = null;
    private boolean hasDefaultExpr;
    private Object defaultValue = null;
    /**
     * Holds the stored default, so evaluateDefaultExpression can fall back to it when the
     * expression yields null.
     */
    private Object fallbackValue = null;

    /**
     * Cached from ids 5 and 6 by reload.
     */
    private boolean fixedFlag = false;
    private boolean autoPassedFlag = false;

    /**
     * Set to 1 by setPassState while the parameter uses the passed default in id 1537. setValue
     * does nothing unless it is 0.
     */
    int passState = 0;

    public TemplateParameter() {
        values = new ParamStore();
    }

    /**
     * Copies the store, index and passState, then lets reload rebuild the cached fields from the
     * copied store. owner, userData and the run-time value start out null, and reload loads the
     * ordinary default from id 1536.
     */
    private TemplateParameter(TemplateParameter source) {
        this.values = (ParamStore) source.values.clone();
        this.index = source.index;
        this.passState = source.passState;
        reload();
    }

    public Object clone() {
        return new TemplateParameter(this);
    }

    /**
     * Property store for one parameter. It is built from ParamConstants.PARAM_SPECS plus two items
     * of its own: a hidden choice at id 3 between the values 0 and 1, labelled by messages 53 and
     * 54, and the passed default at id 1537.
     */
    public static class ParamStore extends FormulaControl {
        private static int[] cachedFlags;

        private static String[] cachedNames;

        public ParamStore() {
            super(ParamConstants.PARAM_SPECS);
            String[] messages = TemplateImpl.messages;

            // The option values and labels are built by the first construction and shared by every
            // later store.
            if (cachedFlags == null) {
                cachedFlags = new int[] {0, 1};
                cachedNames = new String[] {messages[53], messages[54]};
            }

            addItem(new TemplateProperty(3, messages[55], cachedFlags, cachedNames,
                    Option.FLAG_NO_TRIM, Option.FLAG_HIDDEN));

            addItem(new TemplateProperty(1537, messages[56], 1, 106,
                    new AttributeDef[] {Option.FLAG_NO_TRIM,
                            new AttributeDef(8, messages[57])
                    }));
        }

        protected ParamStore(ParamStore source) {
            super(source);
        }

        public Object clone() {
            return new ParamStore(this);
        }

        /**
         * Only id 1537 reports a parent, and parentValue below gives it the value of id 1536.
         */
        public boolean isParentVisible(int ix) {
            return ix == 1537;
        }

        // The passed default value falls back to the ordinary default value
        public Object parentValue(int ix) {
            return (ix == 1537 ? getValueById(1536) : null);
        }
    }

    public String toString() {
        return displayName;
    }

    /**
     * Writes the normalized name back to id 1, so a later reload reads the same name.
     */
    public void setDisplayName(String name) {
        this.displayName = Messages.replaceWhitespace(name, ' ');

        values.setValueById(1, displayName);
    }

    public FormulaControl getValues() {
        return values;
    }

    /**
     * Rebuilds the cached fields from the store. refreshFlags has to run before loadDefaultValue,
     * because loading checks arrayFlag and the empty-list bit 8.
     */
    public void reload() {
        this.displayName = values.getString(1);
        if (displayName.length() == 0)
            displayName = "???";

        refreshFlags();

        this.enabledFlag = values.getBoolean(768);
        this.selectedIndex = values.getInt(769);

        this.fixedFlag = values.getBoolean(5);
        this.autoPassedFlag = values.getBoolean(6);

        // Loading always uses the ordinary default in id 1536 and resets defaultState to 0, and
        // the default expression is allowed again.
        loadDefaultValue(1536);
        hasDefaultExpr = true;
    }

    /**
     * Derives typeCode, arrayFlag, flags, listDelimiters and the two classes from the store. It
     * pushes matching attribute flags, element flags, separators and value types into the default
     * fields 1536 and 1537, and for types other than 5 also into the cached values field 4. Types
     * 1, 3, 4, 5 and 6 enter the default branch directly and type 2 enters it after setting its
     * own bits, while types 0, 7 and 8 skip it.
     */
    public void refreshFlags() {
        this.typeCode = values.getInt(1024);
        this.arrayFlag = values.getBoolean(1280);

        int flags = 0;
        TemplateProperty defaultField = (TemplateProperty) values.getItemById(1536);
        TemplateProperty passedDefaultField = (TemplateProperty) values.getItemById(1537);
        int attrs = 0;
        int elementFlags = 0;

        switch (typeCode) {
            case 0: // group parameter
                // A group parameter never holds a list, whatever id 1280 says.
                this.arrayFlag = false;
                break;

            case 2:
                attrs |= 0x58000;

                // Each of ids 1025 to 1027 sets one bit of flags and a matching element flag; for
                // example, 1025 and 1027 both on give flags 5.
                if (values.getBoolean(1025)) {
                    flags |= 1;
                    elementFlags |= 0x8000;
                }

                if (values.getBoolean(1026)) {
                    flags |= 2;
                    elementFlags |= 0x10000;
                }

                if (values.getBoolean(1027)) {
                    flags |= 4;
                    elementFlags |= 0x40000;
                }
                // fall down

            default: // parameter that takes a value
                // Type 2 falls through to here, so its string bits combine with the list bits
                // below.
                attrs |= 0x500000;
                if (this.arrayFlag) {
                    // Delimiters are read only for arrays, so for single values listDelimiters
                    // keeps its previous value, which is null at first; parseListValue depends on
                    // it.
                    this.listDelimiters = normalizeDelimiters(values.getString(1281));

                    defaultField.setSeparators(listDelimiters);
                    passedDefaultField.setSeparators(listDelimiters);

                    if (values.getBoolean(1282)) {
                        flags |= 0x10;
                        elementFlags |= 0x400000;
                    }

                    if (values.getBoolean(1283)) {
                        flags |= 8;
                        elementFlags |= 0x100000;
                    }
                }

                break;

            case 7:
            case 8:
                break;
        }

        // Compared before it is overwritten, so updateStringEnum and updateType learn whether the
        // bits changed.
        boolean flagsChanged = this.flags != flags;
        this.flags = flags;

        defaultField.setFlags(attrs, elementFlags);
        passedDefaultField.setFlags(attrs, elementFlags);

        // Enum parameters offer the strings of id 1041 as their choices. Other types pick a value
        // type index from typeIndexMap, for example index 4 for type 4 and index 2 for type 6, and
        // field 4 is always treated as a list.
        if (typeCode == 5) {
            String[] values = getEnumValues();
            defaultField.updateStringEnum(values, null, 106, arrayFlag, flagsChanged);
            passedDefaultField.updateStringEnum(values, null, 106, arrayFlag, flagsChanged);
        } else {
            int ix = typeIndexMap[typeCode];
            defaultField.updateType(ix, 106, arrayFlag, flagsChanged);
            passedDefaultField.updateType(ix, 106, arrayFlag, flagsChanged);

            TemplateProperty valuesField = (TemplateProperty) values.getItemById(4);
            valuesField.setFlags(attrs, elementFlags);
            valuesField.updateType(ix, 106, true, flagsChanged);
        }

        this.elementClass = typeClassMap[typeCode];
        // An array parameter holds an Object[] whatever its element class; coerceValue checks the
        // items against elementClass.
        this.valueClass = this.arrayFlag ? FlexQueryTypes.OBJECT_ARRAY_CLASS : elementClass;
    }

    // Resolves \n escapes, turns whitespace into blanks and drops repeated characters
    public static String normalizeDelimiters(String value) {
        StringBuffer sb = new StringBuffer();

        int len = value.length();
        if (len > 0) {
            // Records the characters already appended, so each one appears only once in the
            // result.
            StateStore used = new StateStore();

            boolean esc = false;

            for (int ix = 0; ix < len; ix++) {
                char ch = value.charAt(ix);

                switch (ch) {
                    case '\\':
                        esc = ! esc;
                        continue;

                    case 'n':
                        if (esc)
                            ch = '\n';
                        break;

                    default:
                        if (Character.isWhitespace(ch))
                            ch = ' ';
                }

                if (! used.contains(ch)) {
                    sb.append(ch);
                    used.add(ch);
                }

                esc = false;
            }
        }

        return sb.toString();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public Object getUserData() {
        return userData;
    }

    // Parameter Enabling

    public boolean hasEnableCondition() {
        return Messages.hasText(values.getString(2));
    }

    public String getEnableConditionText() {
        return values.getString(2);
    }

    /**
     * Compiles the text of id 2 as a boolean query and adds the parameter name to any compile
     * error before rethrowing it. With empty text nothing is compiled, and a condition compiled
     * earlier stays in place. The result tells whether any compiled condition exists.
     */
    public boolean compileEnableCondition(FlexQueryEvaluator compiler) throws FlexQueryException {
        String expString = this.getEnableConditionText();
        if (Messages.hasText(expString)) {
            try {
                enableCondition = compiler.compile(expString, FlexQueryTypes.BOOLEAN_CLASS);
            } catch (FlexQueryException fex) {
                fex.context = Messages.format(enableCondErrorMsg, displayName);
                throw fex;
            }
        }

        return enableCondition != null;
    }

    public boolean isEnableConditionCompiled() {
        return enableCondition != null;
    }

    /**
     * Returns the negation of the condition, so true means the condition came out false;
     * resolveValue then replaces the value with the default. Without a compiled condition it
     * returns false, and query errors get the parameter name as context.
     */
    boolean evaluateEnableCondition(FlexQueryEvaluator evaluator) throws SyreNixException {
        if (enableCondition != null) {
            try {
                return ! (Boolean) evaluateQuery(enableCondition, evaluator);
            } catch (FlexQueryException fex) {
                fex.context = Messages.format(enableCondContextMsg, displayName);
                throw fex;
            }
        }

        return false;
    }

    public boolean isEnabled() {
        return enabledFlag;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int readSelectedIndex() {
        return values.getInt(769);
    }

    public void resetSelectedIndex() {
        selectedIndex = readSelectedIndex();
    }

    public boolean hasHelpText() {
        return Messages.hasText(values.getString(770));
    }

    public String getHelpText() {
        return values.getString(770);
    }

    // Events

    void onEvent(int event, Object[] args) {
        switch (event) {
            case 9: {
                int cmd = (Integer) args[0];
                if (cmd < 270) {
                    if (enabledFlag) {
                        TemplateProperty indexField = (TemplateProperty) values.getItemById(769);
                        if (! indexField.hasStoredValue()) {
                            selectedIndex = 0;
                            indexField.setValue(ArrayUtil.toInteger(selectedIndex));
                        }
                    }
                } else if (cmd == 270) {
                    // Turn the listed includes into include directives of the description
                    TemplateProperty includesField = (TemplateProperty) values.getItemById(513);
                    if (includesField.hasStoredValue()) {
                        String[] uris = (String[]) includesField.getStoredValue();

                        // Each URI becomes one "${include ...}" line. For example, {"a.txt",
                        // "b.txt"} gives "${include a.txt}", a line break and "${include b.txt}",
                        // and that text is set as id 512.
                        StringBuffer sb = new StringBuffer();
                        for (int ix = 0; ix < uris.length; ix++) {
                            if (ix > 0)
                                sb.append('\n');

                            Messages.appendFormat(sb, "${include %1%}", uris[ix]);
                        }

                        values.setValueById(512, sb.toString());
                        includesField.clearStoredValue();
                    }
                    break;
                }
            }
        }
    }

    /**
     * For event 75898989 it reads the stored properties and rebuilds the cached fields. Any other
     * event makes the reader fail with a syntax error.
     */
    void dispatchEvent(int event, TemplateReader reader) throws TemplateException, IOException {
        switch (event) {
            case 75898989:
                reader.readProperties(values);

                reload();
                // A group that is not enabled is switched on by storing true at ids 768 and 273
                // and in enabledFlag.
                if (typeCode == 0 && ! enabledFlag) {
                    values.setBooleanValueById(768, true);
                    values.setBooleanValueById(273, true);
                    enabledFlag = true;
                }

                // Runs the loaded name through the whitespace normalization and stores it back in
                // id 1.
                setDisplayName(getDisplayName());

                break;

            default:
                reader.failSyntax();
        }
    }

    // Writer Routine

    void collectParams(TemplateWriter writer) {
        StateStore excluded = new StateStore();

        excluded.add(3);
        excluded.add(1537);

        // The selected index and help text (ids 769 and 770) are written only for enabled
        // parameters.
        if (! enabledFlag) {
            excluded.add(769);
            excluded.add(770);
        }

        if (typeCode != 2) {
            excluded.add(1025);
            excluded.add(1026);
            excluded.add(1027);
        }

        if (typeCode != 5) {
            excluded.add(1041);
            excluded.add(1042);
        }

        switch (typeCode) {
            // A group writes none of the array flag, defaults, default expression, fixed or
            // auto-passed flags, or cached values.
            case 0:
                excluded.add(1280);
                excluded.add(1536);
                excluded.add(1537);
                excluded.add(1538);
                excluded.add(5);
                excluded.add(4);
                excluded.add(6);
                break;

            case 1:
            case 5:
            case 6:
                excluded.add(4);
                break;

            case 2:
            case 3:
            case 4:
                if (arrayFlag)
                    excluded.add(4);
                break;

            // Types 7 and 8 write no list settings, defaults, cached values or hidden flag (id 7),
            // since isHidden treats them as hidden anyway.
            case 7:
            case 8:
                excluded.add(1281);
                excluded.add(1282);
                excluded.add(1283);
                excluded.add(1536);
                excluded.add(1537);
                excluded.add(4);
                excluded.add(7);
                break;

            default:
                break;
        }

        if (! arrayFlag) {
            // Forget about delimiters
            excluded.add(1281);
            excluded.add(1282);
            excluded.add(1283);
        }

        ElementList list = new ElementList(values.getItemCount());

        for (TemplateProperty field : (Collection<TemplateProperty>) values.getItems()) {
            int id = field.getCode();

            if (excluded.contains(id))
                continue;

            if (! field.hasStoredValue())
                continue;

            if (field.hasFlag(32) && field.isDefault())
                continue;

            list.add(field);
        }

        writer.writeList(list, "PARAM");
    }

    /**
     * Builds an HTML table with the name, title, type, enum values, default expression or default
     * value, and the fixed, auto-passed and hidden notes, then appends the description after a
     * paragraph tag. A group shows only its name. Names, titles and values are HTML-escaped.
     */
    public String getHtmlDescription() {
        StringBuffer sb = new StringBuffer();

        if (typeCode == 0) {
            Messages.appendFormat(sb,
                                     "<font size=\"-1\"><b>Grouping:</b></font><code>&nbsp;%1%</code>",
                                     Messages.escapeHtml(displayName));
        } else {
            sb.append("<table border=0 cellpadding=0 valign=top>");

            String rowPattern = "<tr><td width=90><font size=\"-1\"><b>%1%:&nbsp;</b></font></td><td valign=\"bottom\">%2%</td></tr>";
            // Each pattern is derived from rowPattern by replacing %2% with a wrapped %2% and %1%
            // with itself, so the label slot survives. For example, typePattern ends up as a row
            // whose value cell holds <code><font color="blue">%2%</font></code>.
            String codePattern = Messages.format(rowPattern, "%1%", "<code>%2%</code>");
            String typePattern = Messages.format(codePattern, "%1%", "<font color=\"blue\">%2%</font>");
            String hintPattern = Messages.format(codePattern, "%1%", "<i>%2%</i>");
            String exnPattern = Messages.format(rowPattern, "%1%", "<i>%2%</i>");

            // Parameter Identity & Type
            Messages.appendFormat(sb, codePattern, "Name", Messages.escapeHtml(displayName));
            String title = getTitle();
            if (Messages.hasText(title))
                Messages.appendFormat(sb, codePattern, "Title", Messages.escapeHtml(getTitle()));
            Messages.appendFormat(sb, typePattern, "Type", getTypeName());

            // Each enum value is quoted and escaped, values are joined with ",<br>", and blanks
            // become &nbsp; so that a single value does not wrap.
            if (typeCode == 5) { // List All Enumerated Values in Enum Type
                StringBuffer sbv = new StringBuffer();
                String[] evals = getEnumValues();
                for (int ix = 0; ix < evals.length; ix++) {
                    if (ix > 0)
                        sbv.append(",<br>");
                    String evalue = evals[ix];
                    evalue = Messages.quote(Messages.escapeHtml(evalue));
                    evalue = Messages.replaceChars(evalue, ' ', "&nbsp;");
                    sbv.append(evalue);
                }

                Messages.appendFormat(sb, hintPattern, "Enum&nbsp;Values", sbv.toString());
            }

            if (hasDefaultExpression()) {
                Messages.appendFormat(sb, codePattern, "Default&nbsp;Expr", Messages.toHtml(Messages.escapeHtml(getDefaultExpressionText())));
            } else {
                if (typeCode != 7 && typeCode != 8) {
                    // Default Value
                    String dvalue;
                    // A list default prints as "{ a, b }", using formatValue for each item, or as
                    // "null" when there is none.
                    if (arrayFlag) {
                        StringBuffer sb1 = new StringBuffer();
                        Object[] odvalue = (Object[]) getDefaultValue();
                        if (odvalue != null) {
                            sb1.append('{');
                            for (int ix = 0; ix < odvalue.length; ix++) {
                                if (ix > 0)
                                    sb1.append(',');
                                sb1.append(' ');
                                sb1.append(formatValue(odvalue[ix]));
                            }
                            sb1.append(' ').append('}');
                        } else {
                            sb1.append("null");
                        }
                        dvalue = sb1.toString();
                    } else {
                        Object ovalue = getDefaultValue();
                        dvalue = formatValue(ovalue);
                    }

                    Messages.appendFormat(sb, codePattern, "Default&nbsp;Value", dvalue);
                }
            }

            if (isFixed())
                Messages.appendFormat(sb, exnPattern, "Fixed", "(cannot be assigned)");

            if (isAutoPassed())
                Messages.appendFormat(sb, exnPattern, "Auto&nbsp;Passed", "(passed automatically to any subtemplates)");

            if (isHidden()) // Visibility
                Messages.appendFormat(sb, exnPattern, "Hidden", "(won't appear in the parameter inspetor)");

            sb.append("</table>");
        }

        String desc = getDescription();
        if (desc.length() > 0)
            sb.append("<p>").append(desc);

        return sb.toString();
    }

    /**
     * Formats one default value for the HTML description according to typeCode. Booleans print as
     * they are, numbers go through Messages.formatNumber and integers print as plain digits. All
     * other types are quoted and escaped, and enum values also get &nbsp; for blanks.
     */
    private String formatValue(Object val) {
        String svalue;
        switch (typeCode) {
            case 1:
                svalue = val.toString();
                break;
            case 3:
                svalue = Messages.formatNumber(((Number) val).doubleValue());
                break;
            case 4:
                svalue = String.valueOf(((Number) val).intValue());
                break;
            case 5:
                svalue = val.toString();
                svalue = Messages.quote(Messages.escapeHtml(svalue));
                svalue = Messages.replaceChars(svalue, ' ', "&nbsp;");
                break;
            default:
                svalue = val.toString();
                svalue = Messages.quote(Messages.escapeHtml(svalue));
        }

        return svalue;
    }

    /**
     * Any Number goes through Messages.formatNumber as a double, and null becomes the empty
     * string.
     */
    String toDisplayString(Object value) {
        if (value == null)
            return Messages.EMPTY;

        if (value instanceof Number)
            return Messages.formatNumber(((Number) value).doubleValue());

        return value.toString();
    }

    /**
     * Converts one string to the parameter's type and returns null when the text does not fit.
     * Booleans ignore case and surrounding blanks, so " True " gives TRUE and "yes" gives null.
     * Double.valueOf tolerates surrounding whitespace, while Integer.valueOf rejects " 5". Enum
     * text must match one of the values of id 1041 exactly, and types 2 and 6 keep the string.
     * Types 0, 7 and 8 always yield null.
     */
    Object parseValue(String str) {
        Object value = null;

        if (str != null)
            switch (typeCode) {
                case 1:
                    str = str.trim();
                    if (str.equalsIgnoreCase(Boolean.TRUE.toString()))
                        value = Boolean.TRUE;
                    else if (str.equalsIgnoreCase(Boolean.FALSE.toString()))
                        value = Boolean.FALSE;
                    break;

                case 3:
                    try {
                        value = Double.valueOf(str);
                    } catch (NumberFormatException ex) {
                        // ignored
                    }
                    break;

                case 4:
                    try {
                        value = Integer.valueOf(str);
                    } catch (NumberFormatException nfex) {
                        // ignored
                    }
                    break;

                case 5: {
                    String[] evals = getEnumValues();
                    int ix = evals.length;
                    while (--ix >= 0)
                        if (evals[ix].equals(str)) {
                            value = str;
                            break;
                        }
                }
                break;

                case 2:
                case 6:
                    value = str;
                    break;
            }

        return value;
    }

    /**
     * Splits the text at any character of listDelimiters, parses each piece with parseValue and
     * adds the non-null results to target; listDelimiters must be set, which refreshFlags does for
     * arrays. A blank delimiter ends a piece only when the buffer holds text, so runs of blanks
     * add nothing, while other delimiters also end empty pieces. With "," and type 2, "a,,b" gives
     * "a", "" and "b"; for type 4 the empty piece parses to null and is dropped. The last piece is
     * always parsed after the loop.
     */
    void parseListValue(String str, Vector target) {
        if (str == null)
            return;

        StringBuffer sb = new StringBuffer();

        int len = str.length();

        // Delimited value with backslash escapes
        if ((flags & 0x10) != 0) {
            // With bit 0x10, a doubled backslash gives one backslash, and backslash n gives a line
            // feed that still goes through the delimiter check. An escaped delimiter is kept as a
            // plain character, so with "," the text "a\,b,c" gives "a,b" and "c". Any other
            // escaped character keeps its backslash. Escaped whitespace adds a backslash and is
            // then handled like an unescaped character.
            boolean esc = false;

            for (int ix = 0; ix < len; ix++) {
                char ch = str.charAt(ix);
                if (esc) {
                    esc = false;

                    switch (ch) {
                        case '\\':
                            sb.append('\\'); // String has \\ --> copy to buffer
                            continue;

                        case 'n':
                            // Convert \n -> LF
                            ch = '\n';
                            break;

                        default:
                            // An escaped whitespace keeps its backslash
                            if (Character.isWhitespace(ch)) {
                                sb.append('\\');
                                break;
                            }

                            // Other escapes stay unchanged, unless it's a delimiter
                            if (listDelimiters.indexOf(ch) < 0)
                                sb.append('\\');
                            sb.append(ch);
                            continue;
                    }
                } else { // Not escaped
                    // Is this the beginning of escape?
                    if (ch == '\\') {
                        esc = true;
                        continue;
                    }
                }

                if (listDelimiters.indexOf(ch) >= 0) {
                    if (ch != ' ' || sb.length() > 0) {
                        Object val = parseValue(sb.toString());
                        if (val != null)
                            target.add(val);
                        sb.setLength(0);
                    }
                } else {
                    sb.append(ch);
                }
            }

            // A backslash at the very end is kept in the last piece.
            if (esc) // Trailing escape
                sb.append('\\');
        } else { // ! ((flags & 0x10) != 0)
            for (int ix = 0; ix < len; ix++) {
                char ch = str.charAt(ix);

                if (listDelimiters.indexOf(ch) >= 0) {
                    if (ch != ' ' || sb.length() > 0) {
                        Object val = parseValue(sb.toString());
                        if (val != null)
                            target.add(val);
                        sb.setLength(0);
                    }
                } else {
                    sb.append(ch);
                }
            }
        }

        Object val = parseValue(sb.toString());
        if (val != null)
            target.add(val);
    }

    // Parameter State

    public boolean isFixed() {
        return fixedFlag;
    }

    public boolean isAutoPassed() {
        return autoPassedFlag;
    }

    /**
     * Always false here, so resolveValue uses the default for a parameter with no value set. A
     * subclass returning true would leave such a parameter at its current value, which is null
     * unless set.
     */
    protected boolean allowsCycles() throws SyreNixException {
        return false;
    }

    /**
     * Both the enable condition and the default expression are evaluated through this method.
     */
    protected Object evaluateQuery(FlexQuery query, FlexQueryEvaluator evaluator)
            throws SyreNixException {
        return evaluator.evaluate(query);
    }

    /**
     * Always throws, naming both parameters, their template locations and their type names.
     */
    private void throwTypeMismatch(TemplateParameter source) throws SyreNixException {
        String msg = Messages.format(passMismatchMsg,
                                                 new String[]{source.displayName, source.owner.getSourceLocation(),
                                                              displayName, owner.getSourceLocation(),
                                                              source.getTypeName(), getTypeName()});
        throw new SyreNixException(msg);
    }

    /**
     * Copies the resolved value of another parameter into this one and returns whether a value was
     * taken. A null source value, a group target, or a value that counts as undefined leaves this
     * parameter unchanged and returns false. The source is resolved with a null evaluator. Kinds
     * must match, list to list or single to single. The type codes must also be equal or the
     * classes assignable, except for type 7 and for type 2 targets, which skip the class test.
     */
    public boolean assignFrom(TemplateParameter source) throws SyreNixException {
        Object value;
        try {
            value = source.resolveValue(null);
        } catch (SyreNixException bad) {
            String msg = Messages.format(passSourceContextMsg,
                                                     new String[]{source.displayName, source.owner.getSourceLocation(),
                                                                  displayName, owner.getSourceLocation()});
            throw new SyreNixException(msg, bad);
        }

        if (value == null)
            return false;

        if (arrayFlag) {
            if (! source.arrayFlag)
                throwTypeMismatch(source);

            switch (typeCode) {
                default:
                    if (typeCode != source.typeCode && ! elementClass.isAssignableFrom(source.elementClass))
                        throwTypeMismatch(source);
                    if ((flags & 8) != 0) { // empty list means undefined
                        if (((Object[]) value).length == 0)
                            return false;
                    }
                    break;

                // When the source is also type 2 and already applies every bit this parameter
                // needs, for example source flags 3 against target flags 1, its list is taken
                // unchanged. Otherwise every item is converted to a string and trimmed or
                // normalized again.
                case 2: {
                    if (source.typeCode == 2 &&
                            (flags & source.flags) == flags) {
                        if ((flags & 8) != 0 && ((Object[]) value).length == 0)
                            return false;
                        break;
                    }

                    // Items follow the same rules as in coerceValue: bit 1 trims and bit 2
                    // normalizes. With bit 4, empty and null items are dropped; without it, a null
                    // item becomes an empty string.
                    boolean trimAll = (flags & 1) != 0;
                    boolean trimSpace = (flags & 2) != 0;
                    boolean skipEmpty = (flags & 4) == 0;

                    Object[] sourceArr = (Object[]) value;
                    int len = sourceArr.length;
                    Vector newlist = new Vector(len);
                    for (int ix = 0; ix < len; ix++) {
                        Object el = sourceArr[ix];
                        if (el != null) {
                            String str = el.toString();
                            if (trimSpace)
                                str = Messages.normalize(str, trimAll, trimAll);
                            else if (trimAll)
                                str = str.trim();

                            if (skipEmpty || str.length() > 0)
                                newlist.add(str);
                        } else {
                            if (skipEmpty)
                                newlist.add(Messages.EMPTY);
                        }
                    }

                    if ((flags & 8) != 0) { // empty list means undefined
                        if (newlist.isEmpty())
                            return false;
                    }

                    // Stored as a String[], matching what coerceValue produces for type 2.
                    value = newlist.toArray(new String[newlist.size()]);
                }
                break;

                case 7:
                    break;
            }
        } else { // ! arrayFlag
            switch (typeCode) {
                case 0: // Group
                    return false;

                default: // A Single-Value Parameter
                    if (source.arrayFlag || (typeCode != source.typeCode
                            && ! valueClass.isAssignableFrom(source.valueClass)))
                        throwTypeMismatch(source);
                    break;

                case 7:
                    break;

                case 2: {
                    if (source.arrayFlag)
                        throwTypeMismatch(source);

                    // A single string is processed again unless the source is type 2 with all the
                    // needed bits. With bit 4, an empty result means undefined and nothing is
                    // assigned.
                    if (source.typeCode != 2 ||
                            (flags & source.flags) != flags) {
                        String str = value.toString();
                        boolean trimAll = (flags & 1) != 0;
                        if ((flags & 2) != 0)
                            str = Messages.normalize(str, trimAll, trimAll);
                        else if (trimAll)
                            str = str.trim();

                        if ((flags & 4) != 0) { // empty text means undefined
                            if (str.length() == 0)
                                return false;
                        }

                        value = str;
                    }
                }
                break;
            }
        }

        // valueResolved is left alone, so if the parameter has not been resolved yet, resolveValue
        // still chooses between this value and the default.
        currentValue = value;
        valueSet = true;

        return true;
    }

    /**
     * Checks a value from setValue or from the default expression against the parameter's type and
     * normalizes it. Null stays null, and a null result means undefined. Lists must be Object[]
     * whose non-null items are instances of elementClass, except for type 7, whose items are not
     * checked; an empty list is undefined with bit 8. Single values must be instances of
     * elementClass, except types 2 and 6, which are converted with toString, and type 7, which
     * takes anything. A group accepts no value at all.
     */
    private Object coerceValue(Object value) throws TemplateException {
        if (value == null)
            return null;

        if (arrayFlag) {
            if (! (value instanceof Object[])) {
                String msg = Messages.format(illegalValueMsg,
                                                    displayName, ArrayUtil.className(value.getClass(), true),
                                                    ArrayUtil.className(valueClass, true));
                throw new TemplateException(msg);
            }

            boolean trim;
            switch (typeCode) {
                default: {
                    Object[] osource = (Object[]) value;
                    int len = osource.length;
                    if (len > 0) {
                        for (int ix = 0; ix < len; ix++) {
                            Object ov = osource[ix];
                            if (ov == null)
                                continue;

                            if (! elementClass.isInstance(ov)) {
                                String msg = Messages.format(illegalListItemMsg,
                                                                    displayName, ArrayUtil.className(ov.getClass(), true),
                                                                    ArrayUtil.className(elementClass, true));
                                throw new TemplateException(msg);
                            }
                        }
                    } else {
                        if ((flags & 8) != 0)
                            value = null; // Undefined
                    }
                }
                break;

                case 7:
                    break;

                case 2: {
                    Object[] osource = (Object[]) value;
                    int len = osource.length;
                    if (len > 0) {
                        Vector newlist = new Vector(len);
                        // With any of bits 1, 2 and 4 the items get the trim rules; for example,
                        // flags 5 turn {" a ", "  ", null} into {"a"}. With none of these bits,
                        // every item just becomes a string and null becomes "".
                        if ((flags & 7) != 0) {
                            trim = (flags & 1) != 0;
                            boolean trimSpace = (flags & 2) != 0;
                            boolean skipEmpty = (flags & 4) == 0;

                            for (int ix = 0; ix < len; ix++) {
                                Object el = osource[ix];
                                if (el != null) {
                                    String str = el.toString();
                                    if (trimSpace)
                                        str = Messages.normalize(str, trim, trim);
                                    else if (trim)
                                        str = str.trim();

                                    if (skipEmpty || str.length() > 0)
                                        newlist.add(str);
                                } else {
                                    if (skipEmpty)
                                        newlist.add(Messages.EMPTY);
                                }
                            }
                        } else {
                            for (int ix = 0; ix < len; ix++) {
                                Object el = osource[ix];
                                newlist.add(el != null ? el.toString() : Messages.EMPTY);
                            }
                        }

                        int newlen = newlist.size();
                        // When normalization leaves no items, the result is undefined only with
                        // bit 8; otherwise an empty String[] is kept.
                        if (newlen > 0 || (flags & 8) == 0)
                            value = newlist.toArray(new String[newlen]);
                        else
                            value = null; // Undefined
                    } else {
                        if ((flags & 8) != 0)
                            value = null; // Undefined
                    }
                }
                break;
            }
        } else { // ! arrayFlag
            boolean trim;
            switch (typeCode) {
                case 0: // Group
                    throw new TemplateException(Messages.format(noValueMsg, displayName));

                default: {
                    if (! elementClass.isInstance(value)) {
                        String msg = Messages.format(illegalValueMsg,
                                                            displayName, ArrayUtil.className(value.getClass(), true),
                                                            ArrayUtil.className(valueClass, true));
                        throw new TemplateException(msg);
                    }
                }
                break;

                case 7:
                    break;

                case 2: {
                    if ((flags & 7) != 0) {
                        String str = value.toString();
                        trim = (flags & 1) != 0;
                        if ((flags & 2) != 0)
                            str = Messages.normalize(str, trim, trim);
                        else if (trim)
                            str = str.trim();

                        // The single string is undefined only when it ends up empty and bit 4 is
                        // set.
                        if (str.length() > 0 || (flags & 4) == 0)
                            value = str;
                        else
                            value = null; // Undefined
                    } else {
                        value = value.toString(); // Convert
                    }
                }
                break;

                case 6:
                    value = value.toString();
                    break;
            }
        }

        return value;
    }

    /**
     * Adds the accessor calls that read this parameter, the typed one first and then the generic
     * getParam, each with the quoted display name as its argument. Lists use getArrayParam, and
     * groups and type 7 get only getParam.
     */
    public void listGetterNames(Vector names) {
        String getter = null;

        if (arrayFlag) {
            getter = "getArrayParam";
        } else {
            switch (typeCode) {
                case 1:
                    getter = "getBooleanParam";
                    break;
                case 2:
                case 5:
                case 6:
                    getter = "getStringParam";
                    break;
                case 3:
                    getter = "getNumberParam";
                    break;
                case 4:
                    getter = "getIntParam";
                    break;
                case 8:
                    getter = "getElementParam";
                    break;
            }
        }

        String adj = "(" + Messages.quote(displayName) + ")";
        if (getter != null)
            names.add(getter + adj);
        names.add("getParam" + adj);
    }

    /**
     * The current default: either the stored value or the last result of the default expression.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Takes the stored default from id 1536, or from 1537 for a passed value. For a list with bit
     * 8, an empty default becomes undefined, so this must run after refreshFlags. The result also
     * becomes the fallback for the default expression. defaultState goes back to 0, so the
     * expression is not evaluated again until something sets state 1, such as
     * compileDefaultExpression or resetEvaluation.
     */
    private void loadDefaultValue(int id) {
        defaultValue = values.getValueById(id);

        if (arrayFlag) { // Array
            if ((flags & 8) != 0) { // empty list means undefined
                if (((Object[]) defaultValue).length == 0)
                    defaultValue = null; // Undefined
            }
        }

        fallbackValue = defaultValue;
        defaultState = 0;
    }

    public void setDefaultState(int set) {
        defaultState = set;
    }

    public int getDefaultState() {
        return defaultState;
    }

    public boolean hasDefaultExpression() {
        return Messages.hasText(values.getString(1538));
    }

    public String getDefaultExpressionText() {
        return values.getString(1538);
    }

    /**
     * Compiles the text of id 1538 to the value class, but only while hasDefaultExpr holds;
     * setPassState clears it for a visible passed default. On success defaultState becomes 1, so
     * resolveValue will evaluate the expression. With no text it returns false and leaves any
     * expression compiled earlier as it is.
     */
    public boolean compileDefaultExpression(FlexQueryEvaluator compiler) throws FlexQueryException {
        if (hasDefaultExpr) {
            String expString = getDefaultExpressionText();
            if (Messages.hasText(expString)) {
                try {
                    defaultExpression = compiler.compile(expString, valueClass);
                } catch (final FlexQueryException fex) {
                    // Errors reported at positions 1 to 4 do not stop compilation. A small query
                    // is stored instead that throws the same exception when the default is
                    // evaluated, where evaluateDefaultExpression adds its context. Errors at other
                    // positions get the parameter name as context and are rethrown at once.
                    switch (fex.position) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Report the error only when the default value is evaluated
                            defaultExpression = new FlexQueryBase() {
                                public Object evaluate(EvalContext evaluator) throws SyreNixException {
                                    throw fex;
                                }
                            };
                            break;

                        default:
                            fex.context = Messages.format(defaultValueErrorMsg, displayName);
                            throw fex;
                    }
                }

                if (defaultExpression != null) {
                    defaultState = 1;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasCompiledDefault() {
        return defaultExpression != null;
    }

    /**
     * Evaluates the compiled default, coerces the result and caches it in defaultValue. State 2
     * marks the evaluation as running: if parameter A's default reads B and B's default reads A,
     * the nested call finds state 2 and throws the cyclic message. On failure the state returns to
     * 1 so a later call can try again. Query errors are wrapped in the default-value context and
     * other failures in the computed-default context. A null result falls back to the stored
     * default, and state 0 makes later resolves reuse the cached value.
     */
    Object evaluateDefaultExpression(FlexQueryEvaluator evaluator) throws SyreNixException {
        if (defaultState == 2)
            throw new SyreNixException(Messages.format(cyclicDefaultMsg, displayName));

        try {
            defaultState = 2;
            Object value = evaluateQuery(defaultExpression, evaluator);
            defaultValue = coerceValue(value);
        } catch (FlexQueryException fex) {
            defaultState = 1;
            String msg = Messages.format(defaultValueContextMsg, displayName);
            throw new SyreNixException(msg, fex);
        } catch (SyreNixException dex) {
            defaultState = 1;
            String msg = Messages.format(computedDefaultContextMsg, displayName);
            throw new SyreNixException(msg, dex);
        }

        if (defaultValue == null)
            defaultValue = fallbackValue;

        defaultState = 0;
        return defaultValue;
    }

    /**
     * The cached list of values kept in id 4.
     */
    Object[] getCachedValues() {
        return (Object[]) values.getValueById(4);
    }

    /**
     * Switches to the passed default only when state 1 is requested and id 3 holds 1. The default
     * then comes from id 1537, and if that id is visible the default expression is switched off.
     * Any other call returns to the ordinary default of id 1536 and allows the expression again.
     * Because loading resets defaultState to 0, a compiled expression takes effect only after
     * compileDefaultExpression or resetEvaluation. While passState is 1, setValue ignores values.
     */
    void setPassState(int state) {
        if (state == 1 && values.getInt(3) == 1) {
            passState = 1;
            loadDefaultValue(1537);

            if (values.isVisibleId(1537)) {
                hasDefaultExpr = false;
                defaultExpression = null;
            }
        } else {
            passState = 0;
            loadDefaultValue(1536);
            hasDefaultExpr = true;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return values.getString(256);
    }

    /**
     * Bit 1 comes from id 273 and bit 2 from id 274, so both set give 3.
     */
    public int getStyleFlags() {
        int flags = 0;
        if (values.getBoolean(273))
            flags |= 1;
        if (values.getBoolean(274))
            flags |= 2;
        return flags;
    }

    /**
     * The text of id 512 is expanded against the owner's URL, so owner must be set before this is
     * called.
     */
    public String getDescription() {
        String text = values.getString(512);
        return FileUtils.expandTemplate(text, owner.getUrl());
    }

    public int getTypeCode() {
        return typeCode;
    }

    public boolean isArray() {
        return arrayFlag;
    }

    /**
     * For example, a list of type 4 gives TYPE_NAMES[4] followed by "[]".
     */
    public String getTypeName() {
        StringBuffer sb = new StringBuffer();
        if (typeCode >= 0) {
            sb.append(ParamConstants.TYPE_NAMES[typeCode]);
            if (arrayFlag)
                sb.append("[]");
        } else {
            sb.append("???");
        }

        return sb.toString();
    }

    public Class getValueClass() {
        return valueClass;
    }

    /**
     * Tests whether a value of valueClass can be used where target is expected.
     */
    public boolean isAssignableTo(Class target) {
        return target == valueClass || target.isAssignableFrom(valueClass);
    }

    public String[] getEnumValues() {
        return (String[]) values.getValueById(1041);
    }

    /**
     * Returns the values of id 1042 only when there are at least two; otherwise it returns null.
     */
    public String[] getOptionalEnumValues() {
        String[] nullValues = (String[]) values.getValueById(1042);
        return nullValues.length > 1 ? nullValues : null;
    }

    public int getFlags() {
        return flags;
    }

    public String getListDelimiters() {
        return listDelimiters;
    }

    /**
     * Types 7 and 8 always count as hidden; other types follow id 7.
     */
    public boolean isHidden() {
        return typeCode == 7 ||
                typeCode == 8 || values.getBoolean(7);
    }

    public boolean isTyped() {
        return typeCode != 0;
    }

    /**
     * Accepted only while passState is 0. The value goes through coerceValue, and a defined result
     * counts as both set and resolved, so resolveValue returns it directly until clearResolved or
     * clearValue is called. An undefined result clears the value and leaves the choice of the
     * default to resolveValue.
     */
    public void setValue(Object value) throws TemplateException {
        if (passState == 0) {
            currentValue = coerceValue(value);
            valueSet = currentValue != null;
            valueResolved = valueSet;
        }
    }

    public boolean isValueSet() {
        return valueSet;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * True only when a value is set and equals the current default. Lists are compared item by
     * item with equals, and a null item matches only null, so {"a", null} matches {"a", null} but
     * not {"a"}.
     */
    public boolean isValueDefault() {
        if (valueSet && defaultValue != null) {
            if (arrayFlag) {
                Object[] cvs = (Object[]) currentValue;
                Object[] dvs = (Object[]) defaultValue;

                if (cvs.length != dvs.length)
                    return false;

                int ix = cvs.length;
                while (--ix >= 0) {
                    Object o1 = cvs[ix];
                    if (o1 != null) {
                        if (! o1.equals(dvs[ix]))
                            return false;
                    } else {
                        if (dvs[ix] != null)
                            return false;
                    }
                }

                return true;
            } else {
                return currentValue.equals(defaultValue);
            }
        }

        return false;
    }

    /**
     * Forgets the value, so the next resolveValue decides afresh.
     */
    public void clearValue() {
        currentValue = null;
        valueSet = false;
        valueResolved = false;
    }

    /**
     * Decides the value once and caches it until clearValue, clearResolved or resetEvaluation is
     * called. The default replaces the current value when the parameter is fixed, when the enable
     * condition evaluates false, or when no value is set (allowsCycles being false); otherwise the
     * value from assignFrom stays. In state 0 the default is the cached defaultValue, otherwise it
     * comes from the default expression, which throws the cyclic error in state 2. The enable
     * condition is evaluated only for parameters that are not fixed, because the || stops early.
     */
    public Object resolveValue(FlexQueryEvaluator evaluator) throws SyreNixException {
        if (! valueResolved) {
            if (fixedFlag ||
                    evaluateEnableCondition(evaluator) ||
                    ! valueSet && ! allowsCycles()) {
                currentValue = defaultState == 0 ? defaultValue
                        : evaluateDefaultExpression(evaluator);
            }
            valueResolved = true;
        }

        return currentValue;
    }

    /**
     * Forgets the run-time value and, when an expression is compiled, sets state 1 so the next
     * resolve computes the default again.
     */
    void resetEvaluation() {
        currentValue = null;
        valueSet = false;
        valueResolved = false;

        if (defaultExpression != null)
            defaultState = 1;
    }

    /**
     * Keeps currentValue and valueSet but makes the next resolveValue check the fixed flag, the
     * condition and the default again.
     */
    public void clearResolved() {
        valueResolved = false;
    }

    // FlexQuery Support

    public Class getCompiledClass() {
        return valueClass;
    }

    /**
     * Evaluating the parameter as a query resolves it; the context must be a FlexQueryEvaluator,
     * or the cast fails.
     */
    public Object evaluate(EvalContext evaluator) throws SyreNixException {
        return resolveValue((FlexQueryEvaluator) evaluator);
    }

}
