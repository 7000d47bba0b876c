/*
 * Provides the HTML and XHTML output format. It declares the format's options, reads their values
 * into fields, keeps dependent rows of a property inspector in step, and supplies the generator
 * and element renderers. createEncoder builds the option registry, and finish reads the chosen
 * values back from renderer by the same keys. finish then derives the markup strings (doctypes,
 * meta tag, empty-tag end, line-break tag) in initMarkupStrings. getGenerator uses the fields
 * finish set to load or clear the document and CSS pattern files and to parse the custom
 * named-rule stylesheet into scriptBlocks, then returns the top-level HtmlDocument. The static
 * helpers and escapeHtml build tag and text fragments, and escapeHtml's line breaks depend on
 * finish having run.
 */
package com.syrenix.html;

import com.syrenix.api.Project;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.HtmlOutputFormat;
import com.syrenix.api.util.TextPosition;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BaseOutputFormat;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.Tokenizer;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.KeyValue;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * HTML output format.
 */
public final class HtmlExporter
        extends BaseOutputFormat implements HtmlOutputFormat {

    // Keywords used in formatter options.
    //
    final static String MARKUP = "html.output";  // group of output options
    /**
     * Option keys are formed by appending suffixes to these group prefixes. For example
     * OPT_CSS_FILE is "html.output.css.file" and its pattern option is
     * "html.output.css.file.pattern". Every key is a compile-time constant expression, which
     * onChanged relies on when it compares keys with ==.
     */
    final static String CSS_OPT = "html.output.css";

    // selection between HTML and XHTML
    private final static String OPT_MARKUP = MARKUP + ".markup";

    // Units of screen measurement.
    //
    final static String BASE_FONT_SIZE = "html.output.css.units.baseFontSize";

    /**
     * Resolves to "html.output.css.units.baseFontSize.pixels". This key and BASE_POINTS are the
     * non-null entries of baseFontSizeKeys and are chosen by the selected CSS units.
     */
    final static String BASE_PIXELS = BASE_FONT_SIZE + ".pixels";
    final static String BASE_POINTS = BASE_FONT_SIZE + ".points";

    // HTML text rendering options.
    //
    final static String TEXT = "html.text";

    /**
     * When this option is on, finish also reads EMBEDDED_HTML_FIX_MARKUP, after overwriting it to
     * match the markup type. applyEmbeddedOptions enables the fix-markup row only while this
     * option is set.
     */
    final static String EMBEDDED_HTML_CODE = TEXT + ".renderEmbeddedHTML";
    final static String EMBEDDED_HTML_FIX_MARKUP = EMBEDDED_HTML_CODE + ".fixMarkup";

    final static String RENDER_LINE_BREAKS = TEXT + ".renderLineBreaks";

    private final static String OPT_ENCODING = MARKUP + ".encoding";

    /**
     * Defaults to true in createEncoder, and initMarkupStrings forces the field on for XHTML
     * whatever was chosen.
     */
    private final static String OPT_ADD_CHARSET = MARKUP + ".addCharset";

    private final static String OPT_DOCUMENT_PATTERN = MARKUP + ".documentPatternFile";

    private final static String OPT_ADD_MARK_OF_THE_WEB = MARKUP + ".addMarkOfTheWeb";

    /**
     * finish reads this into the inherited noTimeStamp field.
     */
    private final static String OPT_NO_TIME_STAMP = MARKUP + ".noTimeStamp";

    final static String OPT_CSS_FILE = CSS_OPT + ".file";

    private final static String OPT_CSS_FILE_PATTERN = OPT_CSS_FILE + ".pattern";

    /**
     * The option is named for limiting anonymous rules to used tags and defaults to true. finish
     * stores its negation in anonymRulesDisabled and forces that flag true when no CSS file is
     * linked.
     */
    private final static String OPT_ANONYM_RULES_ONLY_FOR_USED_TAGS = OPT_CSS_FILE + ".anonymRules";

    private final static String OPT_NAMED_RULES_TYPE = CSS_OPT + ".namedRules";

    private final static String OPT_SHOW_NAMED_RULE_DESCRIPTIONS = OPT_NAMED_RULES_TYPE + ".descriptions";

    private final static String OPT_CUSTOM_NAMED_RULE_FILE = OPT_NAMED_RULES_TYPE + ".customRuleFile";

    private final static String OPT_CSS_UNITS = CSS_OPT + ".units";


    /**
     * Option group keys.
     */
    private final static String[] optionKeys = {
            MARKUP,
            CSS_OPT,
            TEXT,
    };

    /**
     * Base font size option keys, indexed like the CSS unit types.
     */
    private final static String[] baseFontSizeKeys = new String[] {
        null, BASE_PIXELS, BASE_POINTS
    };

    /**
     * reset sets this back to 0 at the start of each run.
     */
    int pageIndex = 0;



    // Markup options.
    //
    boolean addCharset = false;
    boolean addMarkOfTheWeb = false;
    private String documentPatternFile = null;

    /**
     * getGenerator loads the CSS pattern file only when this is true and cssFilePattern is
     * non-null, so a pattern left from an earlier run is not loaded while this is false.
     */
    boolean cssFile = true;
    private String cssFilePattern = null;
    /**
     * Takes 0 (none), 1 (all) or 2 (selected), matching the values declared in createEncoder. With
     * 0, finish drops the descriptions flag and customRuleFile.
     */
    int namedRulesMode;
    boolean namedRuleDescriptions = false;
    private String customRuleFile = null;
    boolean anonymRulesDisabled = false;
    /**
     * Holds one of HtmlConstants.UNIT_TYPES. finish reads baseFontSize only when this is non-zero
     * and leaves it unchanged otherwise.
     */
    int cssUnits;
    Number baseFontSize;

    /**
     * getGenerator loads or clears each matcher on every call, so a removed pattern option does
     * not leave the previous template in place.
     */
    TemplateFile documentPatternMatcher = new TemplateFile(TemplateFile.HTML_FORMAT);
    TemplateFile cssPatternMatcher = new TemplateFile(TemplateFile.CSS_FORMAT);

    /**
     * Maps selector text to OutputRule, and all selectors of one stylesheet rule share the same
     * OutputRule instance. Emptied by reset and at the start of loadScriptBlocks.
     */
    java.util.HashMap scriptBlocks = new java.util.HashMap();

    // XHTML is set when markup = 1
    private int markup;

    /**
     * is initialized in initMarkupStrings() with
     * <code>markup == 1</code>
     */
    boolean xhtml = false;

    /**
     * XML declaration for XHTML documents.
     */
    String xmlDeclaration;

    /**
     * Document type declaration, transitional version.
     */
    String doctypeTransitional;

    /**
     * Document type declaration, frameset version.
     */
    String doctypeFrameset;

    /**
     * Content type description in META tag: &ltmeta http-equiv="Content-Type" ...&gt
     */
    String metaTag;

    /**
     * Tag that opens the &ltHTML&gt ... &lt/HTML&gt sequence.
     */
    String htmlOpenTag;


    /**
     * Termination of empty tags: "/&gt" for XHTML, "&gt" for HTML.
     */
    String emptyTagEnd;

    /**
     * Tag used for line breaks inside text.
     */
    String lineBreakTag;

    // Scripting:
    private static final String scriptOpenTag = "<script";
    /**
     * wrapScriptsInCdata searches for the literal lower-case forms of these tags, and
     * String.indexOf is case-sensitive, so "<SCRIPT" is not matched.
     */
    private static final String scriptCloseTag = "</script>";

    // CDATA markers around script contents.
    static final String cdataOpen = "//<![CDATA[";
    /**
     * Each marker starts with "//", so inside a script element it reads as a JavaScript line
     * comment while an XML parser sees the CDATA section.
     */
    static final String cdataClose = "//]]>";

    /**
     * Constructs a new html rendering engine.
     *
     * @param report associated report.
     */
    public HtmlExporter(Project report) {
        super(report);

        // Default settings for HTML output format.
        escapeText = true;
        inlineCss = true;
        singlePage = true;

        trimText = true;
        depth = 0;
        imageFormat = "GIF";
    }

    /**
     * pageIndex and scriptBlocks are per-run state. getGenerator refills scriptBlocks through
     * loadScriptBlocks.
     */
    protected void reset() {
        super.reset();
        pageIndex = 0;
        scriptBlocks.clear();
    }

    public String getName() {
        return "HTML";
    }

    public String getFileExtension() {
        return "text/html";
    }


    // Encoding, escaping
    //
    /**
     * Creates the formatter options of the HTML output.
     */
    protected Registry createEncoder() {
        // Each option registered here is read back in finish under the same key, and the inspector
        // handlers look rows up by these keys. A key changed here must also change in finish and
        // in any handler that uses it.
        Registry options = new Registry();
        // Values 0 and 1 are what finish stores in markup. initMarkupStrings treats 1 as XHTML and
        // any other value as HTML 4.01.
        FormatStyle markup = new FormatStyle(OPT_MARKUP, new int[]{0, 1}, new String[]{"html401", "xhtml1"});
        markup.setLabels(new String[]{"HTML 4.01", "XHTML 1.0"});
        options.addItem(markup);
        FormatStyle encoding = new FormatStyle(OPT_ENCODING, 1);
        encoding.applySpec(new AttributeDef(4, getEncodings()));
        // UTF-8 is the default, and finish passes the chosen name to setEncoding.
        encoding.setValue((Object) "UTF-8");
        options.addItem(encoding);
        options.addItem(new FormatStyle(OPT_ADD_CHARSET, 5, Option.VALUE_TRUE));
        options.addItem(new FormatStyle(OPT_ADD_MARK_OF_THE_WEB, 5));

        FormatStyle timeStamps =
                new FormatStyle(OPT_NO_TIME_STAMP, 5);
        timeStamps.setState(1);
        options.addItem(timeStamps);

        FormatStyle documentPattern = new FormatStyle(OPT_DOCUMENT_PATTERN, 9);
        documentPattern.setFlag(8192, true);
        documentPattern.applySpec(new AttributeDef(6, new KeyValue[]{
                new KeyValue("file_filter_exts", "html;htm"),
                new KeyValue("file_filter_description", "HTML Files (*.htm;*.html)")}));
        options.addItem(documentPattern);

        FormatStyle cssFile = new FormatStyle(OPT_CSS_FILE, 5);
        cssFile.setBoolValue(true);
        cssFile.setEnabled(true);
        cssFile.setMode(0);
        options.addItem(cssFile);

        // One filter definition is shared by the CSS pattern option and the custom named-rule file
        // option.
        AttributeDef cssFileFilter = new AttributeDef(6, new KeyValue[]{
                new KeyValue("file_filter_exts", "css"),
                new KeyValue("file_filter_description", "Style Sheet Files (*.css)")});

        FormatStyle cssFilePattern = new FormatStyle(OPT_CSS_FILE_PATTERN, 9);
        cssFilePattern.setFlag(8192, true);
        cssFilePattern.applySpec(cssFileFilter);
        options.addItem(cssFilePattern);

        // Defaults to true, so anonymRulesDisabled comes out false by default when a CSS file is
        // linked.
        options.addItem(new FormatStyle(OPT_ANONYM_RULES_ONLY_FOR_USED_TAGS, 5, Option.VALUE_TRUE));

        FormatStyle namedRulesMode =
                new FormatStyle(OPT_NAMED_RULES_TYPE, new int[]{0, 1, 2}, new String[]{"none", "all", "selected"});
        namedRulesMode.setLabels(new String[]{"none", "all", "selected only"});
        namedRulesMode.setEnabled(true);
        namedRulesMode.setMode(0);
        namedRulesMode.setState(1);
        options.addItem(namedRulesMode);

        options.addItem(new FormatStyle(OPT_SHOW_NAMED_RULE_DESCRIPTIONS, 5));

        FormatStyle customRuleFile =
                new FormatStyle(OPT_CUSTOM_NAMED_RULE_FILE, 9);
        customRuleFile.setFlag(8192, true);
        customRuleFile.applySpec(cssFileFilter);
        options.addItem(customRuleFile);

        int[] unitTypes = HtmlConstants.UNIT_TYPES;
        String[] unitNames = HtmlConstants.UNIT_NAMES;
        FormatStyle unitsOfMeasurement = new FormatStyle(OPT_CSS_UNITS, unitTypes, unitNames);
        unitsOfMeasurement.setEnabled(true);
        // 1 is the default unit value. finish looks it up in HtmlConstants.UNIT_TYPES to pick a
        // base font size key.
        unitsOfMeasurement.setIntValue(1);
        unitsOfMeasurement.setMode(0);
        options.addItem(unitsOfMeasurement);

        FormatStyle basePixels = new FormatStyle(BASE_PIXELS, 4, 1);
        basePixels.setWidth(3);
        basePixels.setFlag(2097152, true);
        // The base size defaults to 16 pixels, and the points option below defaults to 12.
        // applyUnitOptions enables only the one matching the selected units, and finish reads only
        // that one.
        basePixels.setIntValue(16);
        options.addItem(basePixels);
        FormatStyle basePoints = new FormatStyle(BASE_POINTS, 3, 1);
        basePoints.setWidth(2);
        basePoints.setFlag(2097152, true);
        basePoints.setIntValue(12);
        options.addItem(basePoints);


        FormatStyle embeddedHtml =
                new FormatStyle(EMBEDDED_HTML_CODE, 5, Option.VALUE_TRUE);
        embeddedHtml.setEnabled(true);
        embeddedHtml.setMode(0);
        options.addItem(embeddedHtml);
        options.addItem(new FormatStyle(EMBEDDED_HTML_FIX_MARKUP, 5));
        options.addItem(new FormatStyle(RENDER_LINE_BREAKS, 5));


        // Registers the three group prefixes MARKUP, CSS_OPT and TEXT as names in the registry.
        options.addNames(optionKeys);
        return options;
    }

    /**
     * Gets the values of formatter options.
     */
    protected void finish() {
        // markup is read first because initMarkupStrings, called last, switches on it and may
        // override addCharset.
        markup = renderer.getInt(OPT_MARKUP);
        setEncoding(renderer.getString(OPT_ENCODING));
        addCharset = renderer.getBoolean(OPT_ADD_CHARSET);
        addMarkOfTheWeb = renderer.getBoolean(OPT_ADD_MARK_OF_THE_WEB);
        noTimeStamp = renderer.getBoolean(OPT_NO_TIME_STAMP);
        documentPatternFile = Messages.nullIfEmpty(renderer.getString(OPT_DOCUMENT_PATTERN));

        // Style rule options:
        cssFile = renderer.getBoolean(OPT_CSS_FILE);
        // With no linked CSS file, anonymous rules are disabled outright and cssFilePattern keeps
        // whatever value it had.
        if (cssFile) {
            cssFilePattern = Messages.nullIfEmpty(renderer.getString(OPT_CSS_FILE_PATTERN));
            anonymRulesDisabled = !renderer.getBoolean(OPT_ANONYM_RULES_ONLY_FOR_USED_TAGS);
        } else {
            anonymRulesDisabled = true;
        }
        namedRulesMode = renderer.getInt(OPT_NAMED_RULES_TYPE);
        // Mode 0 clears customRuleFile, so loadScriptBlocks reads no file and leaves scriptBlocks
        // empty.
        if (namedRulesMode != 0) {
            namedRuleDescriptions = renderer.getBoolean(OPT_SHOW_NAMED_RULE_DESCRIPTIONS);
            customRuleFile = Messages.nullIfEmpty(renderer.getString(OPT_CUSTOM_NAMED_RULE_FILE));
        } else {
            namedRuleDescriptions = false;
            customRuleFile = null;
        }
        cssUnits = renderer.getInt(OPT_CSS_UNITS);
        // The selected unit's position in UNIT_TYPES indexes baseFontSizeKeys directly, so the
        // unit at position 2 reads BASE_POINTS. This needs cssUnits to be present in UNIT_TYPES.
        if (cssUnits != 0) {
            int index = ArrayUtil.indexOf(HtmlConstants.UNIT_TYPES, cssUnits);
            baseFontSize = (Number)renderer.getValue(baseFontSizeKeys[index]);
        }

        // Rendering of embedded HTML code:
        renderEmbeddedHtml = renderer.getBoolean(EMBEDDED_HTML_CODE);
        // The fix-markup value is set from the markup type before it is read, so XHTML yields true
        // and HTML 4.01 yields false regardless of what was stored. When embedded HTML is off,
        // fixMarkupEntries keeps its previous value.
        if (renderEmbeddedHtml) {
            Option fixMarkup = renderer.findItem(EMBEDDED_HTML_FIX_MARKUP);
            fixMarkup.setBoolValue(markup == 1);  // XHTML
            fixMarkupEntries = ArrayUtil.toBoolean(fixMarkup.getValue());
        }
        renderLineBreaks = renderer.getBoolean(RENDER_LINE_BREAKS);
        // Runs last because it reads markup and writes the strings that escapeHtml and the
        // document writers use. For XHTML it also sets addCharset to true, replacing the value
        // read above.
        initMarkupStrings();
    }

    // Property op handling
    //

    private void applyMarkupOptions(PropertyInspector t) {
        // Mirrors initMarkupStrings in the inspector. Under XHTML the charset row is locked on and
        // fix-markup is set. Under HTML the charset row is unlocked but reset to false, replacing
        // an earlier true.
        boolean xhtml = t.getInt(OPT_MARKUP) == 1;
        if (xhtml) {
            PropertyRow x = t.getPropertyByName(OPT_ADD_CHARSET);
            x.setReadOnly(true);  // locked
            x.setRawValue(true);
            x.notifyChanged();
            x = t.getPropertyByName(EMBEDDED_HTML_FIX_MARKUP);
            x.getDescriptor().setBoolValue(true);
            x.notifyChanged();
        } else {  // standard non-XML markup
            PropertyRow x = t.getPropertyByName(OPT_ADD_CHARSET);
            x.setReadOnly(false);
            x.setRawValue(false);
            x.notifyChanged();
            x = t.getPropertyByName(EMBEDDED_HTML_FIX_MARKUP);
            x.getDescriptor().setBoolValue(false);
            x.notifyChanged();
        }
    }

    private void applyCssFileOptions(PropertyInspector t) {
        // The CSS pattern row and the anonymous-rules row both depend on a style sheet being
        // linked. Only their enabled state changes here, not their values.
        boolean linkStyleSheet = t.getBoolean(OPT_CSS_FILE);
        PropertyRow x = t.getPropertyByName(OPT_CSS_FILE_PATTERN);
        x.setEnabled(linkStyleSheet);  // enable/disable
        x.notifyChanged();
        x = t.getPropertyByName(OPT_ANONYM_RULES_ONLY_FOR_USED_TAGS);
        x.setEnabled(linkStyleSheet);  // enable/disable
        x.notifyChanged();
    }

    private void applyNamedRuleOptions(PropertyInspector t) {
        int mode = t.getInt(OPT_NAMED_RULES_TYPE);
        // Any mode other than 0 (none) enables the description row and the custom rule file row.
        boolean enabled = mode != 0;
        PropertyRow x = t.getPropertyByName(OPT_SHOW_NAMED_RULE_DESCRIPTIONS);
        x.setEnabled(enabled);  // enable/disable
        x.notifyChanged();
        x = t.getPropertyByName(OPT_CUSTOM_NAMED_RULE_FILE);
        x.setEnabled(enabled);  // enable/disable
        x.notifyChanged();
    }

    private void applyUnitOptions(PropertyInspector t) {
        // Activate the base font size entry that matches the selected units.
        int units = t.getInt(OPT_CSS_UNITS);
        // Counts down from the last index to 1, skipping index 0 whose key is null; with three
        // keys it visits 2 then 1. Only the row whose unit type equals the selection is enabled,
        // and a single refresh updates the table instead of per-row notifications.
        for (int i = baseFontSizeKeys.length; --i > 0; ) {
            PropertyRow x = t.getPropertyByName(baseFontSizeKeys[i]);
            x.setEnabled(HtmlConstants.UNIT_TYPES[i] == units);
        }
        t.refresh();
    }

    private void applyEmbeddedOptions(PropertyInspector t) {
        PropertyRow x = t.getPropertyByName(EMBEDDED_HTML_FIX_MARKUP);
        x.setEnabled(t.getBoolean(EMBEDDED_HTML_CODE));
        x.notifyChanged();
    }

    // Sets the states of all dependent options:
    protected void onInit(PropertyInspector t) {
        // Brings every dependent row in line with the current values, using the same handlers
        // onChanged calls for single changes.
        applyMarkupOptions(t);
        applyCssFileOptions(t);
        applyNamedRuleOptions(t);
        applyUnitOptions(t);
        applyEmbeddedOptions(t);
    }

    /**
     * Active property enable/disable, check dependencies,
     * set proper "units" for dimensions.
     */
    public void onChanged(RowChangeEvent e) {
        String keyName = e.getKeyName();
        // Keys are compared by identity, so the event must carry the same interned constant
        // String. Each of the five handled keys has a handler that onInit also calls, and any
        // other key is ignored.
        if (keyName == OPT_MARKUP) {
            applyMarkupOptions(e.getTable());
        } else if (keyName == OPT_CSS_FILE) {
            applyCssFileOptions(e.getTable());
        } else if (keyName == OPT_NAMED_RULES_TYPE) {
            applyNamedRuleOptions(e.getTable());
        } else if (keyName == OPT_CSS_UNITS) {
            applyUnitOptions(e.getTable());
        } else if (keyName == EMBEDDED_HTML_CODE) {
            applyEmbeddedOptions(e.getTable());
        }
    }

    // Rendering
    //

    public Generator getGenerator()
            throws GeneratorException, IOException {
        // Pattern files are loaded or cleared on every call from the values finish set. An
        // IOException from a read propagates before any generator is built.
        if (documentPatternFile != null) {
            documentPatternMatcher.loadFile(documentPatternFile);
        } else {
            documentPatternMatcher.clear();
        }

        if (cssFile && cssFilePattern != null) {
            cssPatternMatcher.loadFile(cssFilePattern);
        } else {
            cssPatternMatcher.clear();
        }

        // load the rule blocks of the custom named-rule file
        loadScriptBlocks();

        // The top-level document gets no engine and depth 0. Nested documents come from
        // createInstance with the caller's engine and depth.
        return new HtmlDocument(null, this, 0);
    }

    protected XmlGeneratorBase createInstance(GeneratorEngine engine, int depth) {
        return new HtmlDocument(engine, this, depth);
    }

    protected AbstractLayoutElement createFormatter() {
        // Each factory hands this exporter to a new renderer, which gives it access to the option
        // fields set by finish.
        return new BlockRenderer(this);
    }

    protected AbstractBlockRenderer createStyleSet() {
        return new HtmlElementWriter(this);
    }

    protected ElementProcessor createPageSet() {
        return new TableRenderer(this);
    }

    protected AbstractSortFilter createWriter() {
        return new ListElement(this);
    }

    protected AbstractBlockRenderer getPrimaryFormatter() {
        return new HtmlPlainWriter(this);
    }

    // Reads the rule blocks of the custom named-rule file, keyed by their selectors.
    private void loadScriptBlocks() throws IOException {
        // Cleared first so rules from an earlier run do not survive when customRuleFile is now
        // null or holds no rules.
        scriptBlocks.clear();
        String styleSheet = null;
        if (customRuleFile != null) {
            // The stream is closed in finally, and a failure on close is ignored. An IOException
            // from opening or reading still propagates to getGenerator.
            InputStream in = null;
            try {
                in = new FileInputStream(customRuleFile);
                styleSheet = FileUtils.readText(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioex) {
                        // close quietly
                    }
                }
            }
        }
        if (styleSheet == null) {
            return;
        }
        // Split the stylesheet into CSS blocks (rules) and read them
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.resetSyntax();
        // With letters, digits, '_', '-', '.' and ':' as word characters, selectors such as "h1",
        // ".note" and "a:hover" each come through as one name token. A character such as '#' or
        // '>' is some other token and makes the selector be skipped.
        tokenizer.wordChars('a', 'z');
        tokenizer.wordChars('A', 'Z');
        tokenizer.wordChars('0', '9');
        tokenizer.wordChars('_', '_');
        tokenizer.wordChars('-', '-');
        tokenizer.wordChars('.', '.');
        tokenizer.wordChars(':', ':');  // :link, :visited, :active, :hover
        tokenizer.setLenient(true);
        tokenizer.setInput(styleSheet);
        Vector selectors = new Vector();
        String pendingItem = null;  // see what comes after it

        final int PENDING_BLOCK = 0;
        final int NESTED_BLOCK = 1;

        int state = PENDING_BLOCK;

        // Traced on "h1,.note{color:red}": h1 becomes pendingItem and ',' moves it to selectors.
        // .note becomes pending and '{' adds it too. The inner loop then consumes tokens up to
        // '}', and both selectors map to one OutputRule. The loop ends when nextToken returns -1.
        while (tokenizer.nextToken() != -1) {
            switch (tokenizer.tokenType) {
                case -3:  // name token
                    if (state != PENDING_BLOCK) {
                        break;
                    }
                    if (pendingItem != null) {
                        // A second name marks a compound selector, which is skipped.
                        state = NESTED_BLOCK;
                        pendingItem = null;
                        break;
                    }
                    pendingItem = tokenizer.tokenText;
                    break;
                case ',':
                // A ',' or '{' after a skipped selector only returns the state to PENDING_BLOCK
                // and adds nothing. Earlier group members stay, so in "h1,div p{...}" h1 still
                // gets the block while "div p" is dropped.
                case '{':
                    if (state != PENDING_BLOCK) {
                        state = PENDING_BLOCK;
                    } else if (pendingItem != null) {
                        selectors.add(pendingItem);
                        pendingItem = null;
                    }
                    // Tokens inside the braces are consumed here, so names in declarations never
                    // reach the outer switch.
                    if (tokenizer.tokenType == '{') {
                        TextPosition start = tokenizer.getTokenRange().start;
                        TextPosition end = null;
                        while (tokenizer.nextToken() != -1) {
                            if (tokenizer.tokenType == '}') {
                                end = tokenizer.getTokenRange().end;
                                break;
                            }
                        }
                        // If no closing brace is found, end stays null and no rule is stored,
                        // though the selectors are still cleared. With no selectors, the block's
                        // tokens are consumed and discarded.
                        if (!selectors.isEmpty()) {
                            if (end != null) {
                                // The block text starts just after the opening brace and ends at
                                // the closing token's end offset.
                                String block = styleSheet.substring(start.offset + 1, end.offset);
                                OutputRule rule = new OutputRule(block);
                                for (int i = 0; i < selectors.size(); i++) {
                                    scriptBlocks.put(selectors.get(i), rule);
                                }
                            }
                            selectors.clear();
                        }
                    }
                    break;
                default:
                    // Any other token makes the current selector be skipped:
                    state = NESTED_BLOCK;
                    pendingItem = null;
                    break;
            }
        }
    }

    /**
     * Renders basic output tags.
     */
    private void initMarkupStrings() {

        // Any markup value other than 1 falls to the HTML 4.01 branch. xmlDeclaration is assigned
        // only in the XHTML branch.
        switch (markup) {
            case 1:  // XHTML 1.0
                xhtml = true;
                // XHTML output carries the charset, matching the locked charset row that
                // applyMarkupOptions sets.
                addCharset = true;
                xmlDeclaration = Messages.format("<?xml version=\"1.0\" encoding=\"%1%\"?>", getMimeType());

                doctypeTransitional = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
                doctypeFrameset = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Frameset//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd\">";
                htmlOpenTag = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
                emptyTagEnd = "/>";
                lineBreakTag = "<br/>";
                break;
            case 0:  // HTML 4.01
            default:
                xhtml = false;
                doctypeTransitional = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
                doctypeFrameset = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/html4/frameset.dtd\">";
                htmlOpenTag = "<html>";
                emptyTagEnd = ">";
                lineBreakTag = "<br>";
                break;
        }

        // Built after the switch because it ends with emptyTagEnd, which gives a self-closing "/>"
        // for XHTML and a plain ">" for HTML 4.01. It takes getMimeType() as the charset value.
        metaTag = Messages.format("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\"%2%", getMimeType(), emptyTagEnd);
    }

    public boolean supportsHyperlinks() {
        // Stays false until finish has run initMarkupStrings with XHTML markup selected.
        return xhtml;
    }

    // Utilities

    
    static String wrapScriptsInCdata(String s) {
        // Traced on "<p><script>x()</script>": the open tag ends at 11 and the close tag starts at
        // 14. The output is "<p><script>", a newline, cdataOpen, "x()", cdataClose, a newline and
        // "</script>". index then moves to 23 and the empty rest is appended.
        int start = s.indexOf(scriptOpenTag);
        if (start >= 0) {
            StringBuffer sb = new StringBuffer();
            int index = 0;
            int scriptOpenEnd;
            int scriptCloseStart;
            while ((scriptOpenEnd = s.indexOf('>', start + scriptOpenTag.length())) >= 0) {
                scriptOpenEnd++;
                scriptCloseStart = s.indexOf(scriptCloseTag, scriptOpenEnd);
                // An opening tag with no closing tag ends the scan, and text from index on is
                // copied unchanged.
                if (scriptCloseStart < 0) {
                    break;
                }
                int cdataEnd = scriptCloseStart + scriptCloseTag.length();
                sb.append(s.substring(index, scriptOpenEnd));
                sb.append('\n');
                sb.append(cdataOpen);
                // inline contents of script element (if any)
                sb.append(s.substring(scriptOpenEnd, scriptCloseStart));
                sb.append(cdataClose);
                sb.append('\n');
                sb.append(scriptCloseTag);
                index = cdataEnd;
                // find next script element
                start = s.indexOf(scriptOpenTag, index);
                // start is at least index here, which is positive after a wrapped script, so this
                // break happens only when indexOf returns -1.
                if (start <= 0) {  // no more scripts;
                    break;
                }
            }
            // index stays 0 when no script element was completed, and then s is returned as it
            // came in.
            if (index > 0) {
                sb.append(s.substring(index));
                s = sb.toString();
            }
        }
        return s;
    }

    String escapeHtml(String text, int options) {
        // Bit 1 escapes <, > and & and the double quote. Bit 2 turns ordinary spaces into &nbsp;.
        // Bit 4 turns line breaks into lineBreakTag. For example options 5 on "a<b\r\nc" give
        // "a&lt;b<br>c" under HTML 4.01 markup. lineBreakTag is set by initMarkupStrings, so line
        // breaks need finish to have run first.
        boolean quotes = (options & 1) != 0;
        boolean spaces = (options & 2) != 0;
        boolean breaks = (options & 4) != 0;
        StringBuffer sb = new StringBuffer();
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char ch = text.charAt(i);
            switch (ch) {
                // A lone CR also yields one lineBreakTag. CR LF yields one, while LF CR yields
                // two, since only a following LF is consumed.
                case '\r':
                    if (breaks) {
                        // replace the pair CR-LF with a line break
                        if (i + 1 < n && text.charAt(i + 1) == '\n') {
                            i++;
                        }
                        sb.append(lineBreakTag);
                    } else {
                        sb.append(ch);
                    }
                    break;
                case '\n':
                    if (breaks) {
                        // replace LF with a line break
                        sb.append(lineBreakTag);
                    } else {
                        sb.append(ch);
                    }
                    break;
                case '<':
                    if (quotes) {
                        sb.append("&lt;");
                    } else {
                        sb.append(ch);
                    }
                    break;
                case '>':
                    if (quotes) {
                        sb.append("&gt;");
                    } else {
                        sb.append(ch);
                    }
                    break;
                case '&':
                    if (quotes) {
                        sb.append("&amp;");
                    } else {
                        sb.append(ch);
                    }
                    break;
                case '"':
                    if (quotes) {
                        sb.append("&quot;");
                    } else {
                        sb.append(ch);
                    }
                    break;
                // A non-breaking space always becomes &nbsp;, whatever the options.
                case '\u00A0':
                    sb.append("&nbsp;");
                    break;
                case ' ':  // standard breaking space
                    if (spaces) {
                        sb.append("&nbsp;");
                    } else {
                        sb.append(ch);
                    }
                    break;
                default:
                    // Only characters from 0x80 up that canEncode rejects become numeric
                    // references. For example U+20AC becomes "&#8364;". Characters below 0x80
                    // always pass through as they are.
                    if (ch >= 0x80 && !canEncode(ch)) {
                        sb.append("&#").append(Integer.toString(ch)).append(';');
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    static void appendClassAttribute(StringBuffer sb, String cssClass) {
        // cssClass is appended as given, without going through escapeHtml.
        sb.append(" class=\"");
        sb.append(cssClass);
        sb.append('"');
    }

    static String spanWithClass(String cssClass) {
        StringBuffer sb = new StringBuffer();
        // Returns only the opening tag, and the caller writes the matching closing span.
        sb.append("<span class=\"");
        sb.append(cssClass);
        sb.append("\">");
        return sb.toString();
    }

    static String divWithClass(String cssClass) {
        StringBuffer sb = new StringBuffer();
        // Returns only the opening tag, and the caller writes the matching closing div.
        sb.append("<div class=\"");
        sb.append(cssClass);
        sb.append("\">");
        return sb.toString();
    }

    static String anchorOpen(String attributes) {
        StringBuffer sb = new StringBuffer();
        // attributes is inserted verbatim after "<a ", so "href=\"#p2\"" gives "<a href=\"#p2\">".
        sb.append("<a ");
        sb.append(attributes);
        sb.append('>');
        return sb.toString();
    }

    static String anchorWithClass(String attributes, String cssClass) {
        StringBuffer sb = new StringBuffer();
        sb.append("<a ");
        sb.append(attributes);
        // A null or empty class omits the attribute. For example ("href=\"x\"", "lnk") gives "<a
        // href=\"x\" class=\"lnk\">".
        if (cssClass != null && cssClass.length() > 0) {
            appendClassAttribute(sb, cssClass);
        }
        sb.append('>');
        return sb.toString();
    }

    static String htmlComment(String text) {
        StringBuffer sb = new StringBuffer();
        // Text is placed between the markers with one space on each side, so "a" gives "<!-- a
        // -->".
        sb.append("<!-- ").append(text).append(" -->");
        return sb.toString();
    }

    static String cssComment(String text) {
        StringBuffer sb = new StringBuffer();
        sb.append("/* ").append(text).append(" */");
        return sb.toString();
    }

}
