/*
 * Defines the HTML output format: it declares its options and their defaults, copies their values
 * into fields, and keeps dependent options in a property inspector enabled to match their
 * controlling option. createOptions builds the registry, readOptions moves the settings into
 * fields such as fixedFontSizes (which FontStyle reads), and createGenerator loads or clears the
 * document and CSS templates before it returns an HtmlDocument. The factory methods supply the
 * HTML renderers for nested documents, rules, lists, images and headers. Static helpers build the
 * HTML and CSS fragments those renderers share: escaped text, colors, margins, padding, tags and
 * comments.
 */
package com.syrenix.html;

import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.expression.AbstractConditionalBlock;
import com.syrenix.expression.BlockWriter;
import com.syrenix.expression.ChoiceRenderer;
import com.syrenix.expression.ConditionStep;
import com.syrenix.expression.EngineServices;
import com.syrenix.expression.ElementFactory;
import com.syrenix.expression.JavadocGenerator;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.KeyValue;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;
import com.syrenix.element.Bounds;

import java.awt.Color;
import java.io.IOException;

public final class HtmlGenerator extends ElementFactory implements OutputFormat {

    public HtmlGenerator(com.syrenix.api.Project toolkit) {
        // The capability flags and the image defaults, mode 0 and format "GIF", are fields set up
        // by the parent constructor and overridden here.
        super(toolkit);
            supportsStyles = true;
            supportsHyperlinks = true;
            supportsImages = true;
            supportsTables = true;
            imageMode = 0;
            imageFormat = "GIF";
    }

    @Override
    protected void reset() {
        super.reset();
        // Restarts fileCounter at 0 after the inherited reset, so each run counts from zero.
        fileCounter = 0;
    }

    public String getName() {
        return "HTML";
    }

    public String getMimeType() {
        return "text/html";
    }

    @Override
    protected Registry createOptions() {
        final Registry options = new Registry();
        Option option;

        option = new Option("html.output.encoding", 1);
        // The encoding defaults to getDefaultEncoding() and offers getEncodingNames() as its
        // choices.
        option.applySpec(new AttributeDef(3, getDefaultEncoding()));
        option.setChoices(getEncodingNames());
        options.addItem(option);

        option = new Option("html.output.addCharset", 5);
        options.addItem(option);

        options.addItem(new Option("html.output.addMarkOfTheWeb", 5));

        options.addItem(new Option("html.output.noTimeStamp", 5));

        option = new Option("html.output.documentPatternFile", 9);
        option.setFlag(8192, true);
        // The key/value pairs give the file filter for picking a template: .html or .htm here, and
        // .css for the stylesheet template.
        option.applySpec(new AttributeDef(6, new KeyValue[] {
                new KeyValue("file_filter_exts", "html;htm"),
                new KeyValue("file_filter_description",
                        "HTML Files (*.htm;*.html)") }));
        options.addItem(option);

        option = new Option("html.output.generateCSSFile", 5);
        // CSS file generation is on by default, the same as the generateCssFile field.
        option.setBoolValue(true);
        option.setEnabled(true);
        option.setMode(0);
        options.addItem(option);

        option = new Option("html.output.generateCSSFile.patternFile", 9);
        option.setFlag(8192, true);
        option.applySpec(new AttributeDef(6, new KeyValue[] {
                new KeyValue("file_filter_exts", "css"),
                new KeyValue("file_filter_description",
                        "Style Sheet Files (*.css)") }));
        options.addItem(option);

        option = new Option("html.output.fixedFontSizes", 5);
        option.setEnabled(true);
        option.setMode(0);
        options.addItem(option);

        option = new Option("html.output.fixedFontSizes.baseSize", 3, 1);
        // The base size defaults to 10.
        option.setIntValue(10);
        options.addItem(option);


        options.addItem(new Option("html.text.renderEmbeddedHTML", 5,
                Option.VALUE_TRUE));

        options.addItem(new Option("html.text.renderLineBreaks", 5));

        // Registers the option name prefixes listed in PROPERTY_NAMES.
        options.addNames(PROPERTY_NAMES);

        return options;
    }

    private static final String[] PROPERTY_NAMES = { "html.output", "html.text" };

    @Override
    protected void readOptions() {
        // Reads the settings registry, so it has to run after the options exist and hold their
        // values; each key fills one field of this class.
        setEncoding(settings.getString("html.output.encoding"));
        addCharset = settings.getBoolean("html.output.addCharset");
        addMarkOfTheWeb = settings.getBoolean("html.output.addMarkOfTheWeb");
        noTimeStamp = settings.getBoolean("html.output.noTimeStamp");
        // An empty path becomes null, and createGenerator treats null as "no template".
        documentPatternName = Messages.nullIfEmpty(settings.getString("html.output.documentPatternFile"));

        generateCssFile = settings.getBoolean("html.output.generateCSSFile");
        cssPatternName = Messages.nullIfEmpty(settings.getString("html.output.generateCSSFile.patternFile"));

        fixedFontSizes = settings.getBoolean("html.output.fixedFontSizes");
        // Stored in baseSize; the inspector side replaces values of zero or below with null.
        baseSize = settings.getFloat("html.output.fixedFontSizes.baseSize");
        renderEmbeddedHtml = settings.getBoolean("html.text.renderEmbeddedHTML");

        renderLineBreaks = settings.getBoolean("html.text.renderLineBreaks");
    }

    private void writeCssFileOptions(PropertyInspector inspector) {
        // The CSS template path is editable only while CSS file generation is checked; refresh()
        // shows the new state in the inspector.
        Property property = inspector.getProperty("html.output.generateCSSFile.patternFile");
        property.setEnabled(inspector.getBooleanValue("html.output.generateCSSFile"));
        property.refresh();
    }

    private void writeFontSizeOptions(PropertyInspector inspector) {
        Property property = inspector.getProperty("html.output.fixedFontSizes.baseSize");
        // A base size of zero or below is cleared to null rather than kept.
        if (property.getFloatValue() <= 0) {
            property.setValue(null);
        }
        property.setEnabled(inspector.getBooleanValue("html.output.fixedFontSizes"));
        property.refresh();
    }

    @Override
    protected void writeOptions(PropertyInspector inspector) {
        // Both dependent groups are updated, so each starts in a state that matches its
        // controlling option.
        writeCssFileOptions(inspector);
        writeFontSizeOptions(inspector);
    }

    @Override
    public void optionChanged(ChangeEvent2 event) {
        String id = event.getPropertyName();
        // The CSS toggle affects only the template path, so it returns once that is updated.
        if (id == "html.output.generateCSSFile") {
            writeCssFileOptions(event.getInspector());
            return;
        }

        // Only the two font size options change the font size group; any other option is ignored.
        if (id != "html.output.fixedFontSizes" && id != "html.output.fixedFontSizes.baseSize") {
            return;
        }

        writeFontSizeOptions(event.getInspector());
    }


    public Generator createGenerator() throws GeneratorException, IOException {
        // The templates are loaded again on every call, or cleared when no path is set, so a
        // template from an earlier run is not carried over after its option is emptied.
        if (documentPatternName != null) {
            documentPattern.load(documentPatternName);
        }
        else {
            documentPattern.clear();
        }

        // The CSS template is used only when CSS file generation is on and a path is set.
        if (generateCssFile && cssPatternName != null) {
            cssPattern.load(cssPatternName);
        }
        else {
            cssPattern.clear();
        }

        // The top-level document gets no engine services and level 0, while createRenderer passes
        // both through.
        return new HtmlDocument(null, this, 0);
    }


    @Override
    protected JavadocGenerator createRenderer(EngineServices engineServices, int level) {
        return new HtmlDocument(engineServices, this, level);
    }

    @Override
    protected BlockWriter createFormatter() {
        return new HorizontalRuleBox(this);
    }

    @Override
    protected ChoiceRenderer createListRenderer() {
        return new ListWriter(this);
    }

    @Override
    protected AbstractConditionalBlock createImageRenderer() {
        return new HtmlTable(this);
    }

    @Override
    protected ConditionStep createHeaderRenderer() {
        return new HeaderRenderer(this);
    }


    /**
     * One pass over the text; each flag affects only its own characters. Newlines, markup
     * characters and spaces are kept as they are when their flag is false.
     */
    String escapeText(String text, boolean escapeMarkup, boolean escapeSpaces,
            boolean breakLines) {
        final StringBuffer buffer = new StringBuffer();
        final int length = text.length();

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case '\n':
                if (breakLines) {
                    buffer.append("<BR>");
                }
                else {
                    buffer.append(ch);
                }
                break;
            case '\r':
                if (breakLines) {
                    // A CR LF pair becomes a single <BR> by skipping the LF, and a lone CR also
                    // gives <BR>. Example: "a\r\nb" gives "a<BR>b".
                    if (i + 1 < length && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    buffer.append("<BR>");
                }
                else {
                    buffer.append(ch);
                }
                break;
            case '<':
                if (escapeMarkup) {
                    buffer.append("&lt;");
                }
                else {
                    buffer.append(ch);
                }
                break;
            // Always written as &nbsp;, whatever the flags say.
            case 160: // NO-BREAK SPACE
                buffer.append("&nbsp;");
                break;
            case '&':
                if (escapeMarkup) {
                    buffer.append("&amp;");
                }
                else {
                    buffer.append(ch);
                }
                break;
            case ' ':
                if (escapeSpaces) {
                    // Each space becomes &nbsp;, so runs of spaces are not collapsed by the
                    // browser.
                    buffer.append("&nbsp;");
                }
                else {
                    buffer.append(ch);
                }
                break;
            case '>':
                if (escapeMarkup) {
                    buffer.append("&gt;");
                }
                else {
                    buffer.append(ch);
                }
                break;
            case '"':
                if (escapeMarkup) {
                    buffer.append("&quot;");
                }
                else {
                    buffer.append(ch);
                }
                break;
            default:
                // characters the output encoding cannot represent become numeric references
                if (ch < 128 || canEncode(ch)) {
                    buffer.append(ch);
                }
                else {
                    // Example: code 233, when the encoding cannot hold it, becomes "&#233;".
                    buffer.append("&#").append(Integer.toString(ch)).append(';');
                }
            }
        }
        return buffer.toString();
    }


    static String colorToHtml(Color color) {
        // A null color and black both give "black"; every other color goes to
        // SwingUtils.colorToString.
        return (color == null || color.equals(Color.black)) ? "black" : SwingUtils
                .colorToString(color);
    }

    static String createSpacer(float points) {
        // Builds an empty DIV whose top margin is the given number of points, which acts as
        // vertical space.
        return Messages.format("<DIV STYLE=\"margin-top:%1%%2%\"></DIV>",
                Messages.formatNumber(points), "pt");
    }


    /**
     * Every margin and padding helper writes one declaration with the value in pt and ends it with
     * "; ".
     */
    private static void appendMarginLeft(StringBuffer buffer, float points) {
        buffer.append("margin-left: ");
        buffer.append(Messages.formatNumber(points));
        buffer.append("pt");
        buffer.append("; ");
    }

    private static void appendMarginRight(StringBuffer buffer, float points) {
        buffer.append("margin-right: ");
        buffer.append(Messages.formatNumber(points));
        buffer.append("pt");
        buffer.append("; ");
    }

    static void appendMarginTop(StringBuffer buffer, float points) {
        buffer.append("margin-top: ");
        buffer.append(Messages.formatNumber(points));
        buffer.append("pt");
        buffer.append("; ");
    }

    static void appendMarginBottom(StringBuffer buffer, float points) {
        buffer.append("margin-bottom: ");
        buffer.append(Messages.formatNumber(points));
        buffer.append("pt");
        buffer.append("; ");
    }

    static void appendMargin(StringBuffer buffer, Bounds spacing) {
        // The count of set sides picks the form: none writes nothing; one writes a declaration for
        // each positive side; more writes the margin shorthand, with a single value when all sides
        // are equal, or else four values in CSS order top, right, bottom, left. Example: left 6
        // alone gives "margin-left: 6pt; " with the number from formatNumber.
        switch (spacing.countSet()) {
        case 0:
            break;

        case 1:
            if (spacing.left > 0f) {
                appendMarginLeft(buffer, spacing.left);
            }
            if (spacing.right > 0f) {
                appendMarginRight(buffer, spacing.right);
            }
            if (spacing.top > 0f) {
                appendMarginTop(buffer, spacing.top);
            }
            if (spacing.bottom > 0f) {
                appendMarginBottom(buffer, spacing.bottom);
            }
            break;

        default:
            buffer.append("margin: ");
            if (spacing.isUniform()) {
                buffer.append(Messages.formatNumber(spacing.left));
                buffer.append("pt");
            }
            else {
                buffer.append(Messages.formatNumber(spacing.top));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.right));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.bottom));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.left));
                buffer.append("pt");
            }

            buffer.append("; ");
        }
    }

    private static void appendPaddingSide(StringBuffer buffer, String side,
            float pad) {
        if (pad > 0f) {
            buffer.append("padding-");
            buffer.append(side);
            buffer.append(": ");
            buffer.append(Messages.formatNumber(pad));
            buffer.append("pt");

            buffer.append("; ");
        }
    }

    static void appendPadding(StringBuffer buffer, Bounds spacing) {
        // Follows appendMargin: none, then one declaration per positive side, then the padding
        // shorthand in top, right, bottom, left order.
        switch (spacing.countSet()) {
        case 0:
            break;

        case 1:
            appendPaddingSide(buffer, "left", spacing.left);
            appendPaddingSide(buffer, "right", spacing.right);
            appendPaddingSide(buffer, "top", spacing.top);
            appendPaddingSide(buffer, "bottom", spacing.bottom);
            break;

        default:
            buffer.append("padding: ");

            if (spacing.isUniform()) {
                buffer.append(Messages.formatNumber(spacing.left));
                buffer.append("pt");
            }
            else {
                buffer.append(Messages.formatNumber(spacing.top));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.right));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.bottom));
                buffer.append("pt");
                buffer.append(' ');

                buffer.append(Messages.formatNumber(spacing.left));
                buffer.append("pt");
            }

            buffer.append("; ");
        }
    }

    /**
     * The class name is inserted as given, between double quotes.
     */
    static void appendClassAttribute(StringBuffer buffer, String className) {
        buffer.append(" CLASS=\"");
        buffer.append(className);
        buffer.append('"');
    }

    static String openSpanTag(String className) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<SPAN CLASS=\"");
        buffer.append(className);
        buffer.append("\">");
        return buffer.toString();
    }

    static String openDivTag(String className) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<DIV CLASS=\"");
        buffer.append(className);
        buffer.append("\">");
        return buffer.toString();
    }

    /**
     * attrs are inserted as given, so the caller must pass ready-made attribute text.
     */
    static String openAnchorTag(String attrs) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<A ");
        buffer.append(attrs);
        buffer.append('>');
        return buffer.toString();
    }

    static String openAnchorTagWithClass(String attrs, String className) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<A ");
        buffer.append(attrs);
        appendClassAttribute(buffer, className);
        buffer.append('>');
        return buffer.toString();
    }


    /**
     * The comment text is inserted as given.
     */
    static String htmlComment(String comment) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<!-- ").append(comment).append(" -->");
        return buffer.toString();
    }

    static String cssComment(String comment) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/* ").append(comment).append(" */");
        return buffer.toString();
    }

    /**
     * Set back to 0 by reset().
     */
    int                        fileCounter         = 0;
    boolean                    addCharset          = false;
    boolean                    addMarkOfTheWeb     = false;

    private String             documentPatternName = null;
    /**
     * Loaded or cleared by createGenerator on each call.
     */
    TemplateFile               documentPattern     = new TemplateFile(0);

    /**
     * true by default, the same as the generateCSSFile option default.
     */
    boolean                    generateCssFile     = true;
    private String             cssPatternName      = null;
    TemplateFile               cssPattern          = new TemplateFile(1);

    /**
     * Read by each FontStyle at construction, where it picks pt or % for font sizes.
     */
    boolean                    fixedFontSizes      = false;
    /**
     * Set only by readOptions; until then it keeps Java's default of 0.
     */
    float                      baseSize;
}
