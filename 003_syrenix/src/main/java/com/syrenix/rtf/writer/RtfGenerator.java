/*
 * Configures RTF output and builds the RTF writers. buildOptions declares the option keys with
 * their defaults, and loadOptions copies the chosen values into package-private fields. The
 * writers created by the factory methods are handed this object, through which they can read those
 * fields. applyTableBreakRules enables or disables the dependent table options in the property
 * inspector. The static helpers escapeText and appendEscaped turn plain text into RTF and let
 * ESC-marked characters pass through unescaped.
 */
package com.syrenix.rtf.writer;

import com.syrenix.api.Project;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.util.Messages;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.common.model.Attribute;
import com.syrenix.model.Option;
import com.syrenix.common.model.OptionSpec;
import com.syrenix.model.PropertySet;
import com.syrenix.expression.AbstractConditionalBlock;
import com.syrenix.expression.BlockWriter;
import com.syrenix.expression.ChoiceRenderer;
import com.syrenix.expression.ConditionStep;
import com.syrenix.expression.ElementFactory;
import com.syrenix.expression.EngineServices;
import com.syrenix.expression.JavadocGenerator;

/**
    The RTFWriter generates RTF output (Rich Text Format).
**/
public final class RtfGenerator
                  extends ElementFactory
                  implements OutputFormat {

    // Option groups
    private static final String[] rtfOptionGroups = {
           "rtf.styles",
           "rtf.text",
           "rtf.hypertext",
           "rtf.tables",
           "rtf.images",
           "rtf.misc"
        };

    /**
     * Option values for the current session, filled by loadOptions and read by the writers created
     * in this class.
     */
    boolean includeParStyles;
    boolean includeCharStyles;
    boolean useHyperlinks;
    boolean useBookmarks;
    String  bookmarkPrefix;
    boolean allowAutoFit = false;
    boolean neverKeepRowsTogether = false;
    boolean breakLongStrings;
    int     maxNbrLength;
    /**
     * Receives an int from getInt, widened to float.
     */
    float   maxNbrWidth;
    /**
     * Holds either the RTF \zwbo or \line control word followed by a space, chosen in loadOptions.
     */
    String  lineBreakText;
    String  attachedTemplate;
    boolean storeGraphicsInRtf;
    boolean showFailedPaths;
    boolean allowRotation;
    boolean tuneForMsWord;

    public RtfGenerator(Project global) {
        super(global);

        // Set defaults
        supportsStyles = true;
        supportsTables = true;
        supportsImages = true;
        renderEmbeddedHtml = true;
        messageLevel = 3;
        supportsPageBreaks = true;
    }

    /**
        Gets the name of the output format.
    **/
    public String getName() {
        return "RTF";
    }

    /**
        Gets the mime-type of the output.
    **/
    public String getMimeType() {
        return "application/rtf";
    }

    /**
        Determines if the writer can do pagination.
    **/
    @Override
    public boolean supportsPagination() {
        return true;
    }

    /**
        Determines whether bookmarks are generated.
    **/
    @Override
    public boolean supportsBookmarks() {
        // Follows the rtf.hypertext.bookmarks option, so the answer reflects the options only
        // after loadOptions has run.
        return useBookmarks;
    }

    /**
        Define options and defaults.
    **/
    @Override
    protected PropertySet buildOptions() {
        PropertySet options = new PropertySet();
        OptionSpec p;

        // Every key declared here is read back by loadOptions under the same string, so a renamed
        // key must be changed in both methods.
        p = new OptionSpec("rtf.styles.include.parStyles",
                                             5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.styles.include.charStyles",
                                             5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.styles.attachedTemplate",
                                               9);
        p.setFlag(8192, true);
        p.setAttributes(new Option(5,
                           new Attribute[] {
                              new Attribute("file_filter_exts", "dot"),
                              new Attribute("file_filter_description",
                                                "Document Templates (*.dot)")
                       }));
        options.addItem(p);

        p = new OptionSpec("rtf.text.renderEmbeddedHTML",
                                              5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.text.renderLineBreaks",
                                              5);
        options.addItem(p);

        p = new OptionSpec("rtf.hypertext.hlinks",
                                              5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.hypertext.bookmarks",
                                              5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.hypertext.bookmarks.prefix",
                                         1,
                                         new Option(393216));
        options.addItem(p);

        p = new OptionSpec("rtf.tables.allowAutoFit",
                               5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        // breakLongStrings opens a collapsible group, and applyTableBreakRules enables or disables
        // it together with the three options that follow it.
        p = new OptionSpec("rtf.tables.breakLongStrings",
                               5);
        p.setStartsGroup(true);
        p.setCollapsible(true);
        p.setIndent(0);
        p.setChildCount(1);
        options.addItem(p);

        p = new OptionSpec("rtf.tables.breakLongStrings.maxNbrLength",
                               4);
        p.setIntDefault(20);
        options.addItem(p);

        p = new OptionSpec("rtf.tables.breakLongStrings.maxNbrWidth",
                               3,
                               3);
        options.addItem(p);

        p = new OptionSpec("rtf.tables.breakLongStrings.useOptionalBreaks",
                               5);
        p.setStartsGroup(true);
        options.addItem(p);

        p = new OptionSpec("rtf.tables.neverKeepRowsTogether",
                               5);
        options.addItem(p);

        p = new OptionSpec("rtf.images.storeGraphicsInRTF",
                               5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.images.showFailedPaths",
                               5);
        options.addItem(p);

        p = new OptionSpec("rtf.images.allowRotation",
                               5, OptionSpec.BOOLEAN_TRUE);
        p.setFlag(256, true);
        options.addItem(p);

        p = new OptionSpec("rtf.misc.tuneForMSWord",
                               5, OptionSpec.BOOLEAN_TRUE);
        options.addItem(p);

        p = new OptionSpec("rtf.misc.noTimeStamp",
                               5);
        options.addItem(p);

        // Register option groups
        options.addNamedEntries(rtfOptionGroups);

        return options;
    }

    /**
        Reads the option values for this session.
    **/
    @Override
    protected void loadOptions() {
        includeParStyles = optionValues.getBoolean(
                                    "rtf.styles.include.parStyles");
        includeCharStyles = optionValues.getBoolean(
                                    "rtf.styles.include.charStyles");
        renderEmbeddedHtml = optionValues.getBoolean(
                              "rtf.text.renderEmbeddedHTML");
        renderLineBreaks = optionValues.getBoolean(
                              "rtf.text.renderLineBreaks");
        useHyperlinks = optionValues.getBoolean(
                              "rtf.hypertext.hlinks");
        useBookmarks = optionValues.getBoolean(
                              "rtf.hypertext.bookmarks");
        // The prefix is passed through toBookmarkName, so "my-ref" becomes "myref" and an empty
        // prefix becomes "b".
        bookmarkPrefix = toBookmarkName(optionValues.getString(
                              "rtf.hypertext.bookmarks.prefix"));
        allowAutoFit = optionValues.getBoolean(
                              "rtf.tables.allowAutoFit");
        neverKeepRowsTogether = optionValues.getBoolean(
                              "rtf.tables.neverKeepRowsTogether");
        breakLongStrings = optionValues.getBoolean(
                              "rtf.tables.breakLongStrings");
        maxNbrLength = optionValues.getInt(
                              "rtf.tables.breakLongStrings.maxNbrLength");
        maxNbrWidth = optionValues.getInt(
                              "rtf.tables.breakLongStrings.maxNbrWidth");
        // In RTF, \zwbo marks a zero-width break opportunity, so a long string can wrap without a
        // visible mark, while \line forces a hard line break; the trailing space ends the control
        // word.
        lineBreakText = optionValues.getBoolean(
                              "rtf.tables.breakLongStrings.useOptionalBreaks")
                        ? "\\zwbo "
                        : "\\line ";

        attachedTemplate = Messages.nullIfBlank(
                              optionValues.getString("rtf.styles.attachedTemplate"));
        storeGraphicsInRtf = optionValues.getBoolean(
                              "rtf.images.storeGraphicsInRTF");
        showFailedPaths = optionValues.getBoolean(
                              "rtf.images.showFailedPaths");
        elementImageFormat = optionValues.getString(
                              "rtf.images.elementImageFormat");
        allowRotation = optionValues.getBoolean(
                              "rtf.images.allowRotation");
        tuneForMsWord = optionValues.getBoolean(
                              "rtf.misc.tuneForMSWord");
        noTimeStamp = optionValues.getBoolean(
                              "rtf.misc.noTimeStamp");
    }

    /**
        Enables the long-string breaking options only when
        auto-fit is allowed.
    **/
    private void applyTableBreakRules(PropertyInspector inspector) {
        // breakLongStrings is enabled only when allowAutoFit is checked, and its three child
        // options only when both are checked. For example, with allowAutoFit on and
        // breakLongStrings off, breakLongStrings stays editable but the length, width and
        // optional-break options are disabled.
        boolean update = inspector.getBoolean("rtf.tables.allowAutoFit");
        Property p0 = inspector.findProperty(
                     "rtf.tables.breakLongStrings"
                        );
        p0.setEnabled(update);
        p0.refresh();

        // Reads breakLongStrings' own checked state after enabling it; the && keeps the children
        // disabled whenever auto-fit is off, even if breakLongStrings is still checked.
        update = update && p0.isChecked();

        Property p1 = inspector.findProperty(
                     "rtf.tables.breakLongStrings.maxNbrLength"
                        );
        p1.setEnabled(update);
        p1.refresh();

        Property p2 = inspector.findProperty(
                     "rtf.tables.breakLongStrings.maxNbrWidth"
                        );
        p2.setEnabled(update);
        p2.refresh();

        Property p3 = inspector.findProperty(
                     "rtf.tables.breakLongStrings.useOptionalBreaks"
                        );
        p3.setEnabled(update);
        p3.refresh();
    }

    /**
        Apply conditional rules for options.
    **/
    @Override
    protected void applyTableOptions(PropertyInspector inspector) {
        // The table break rules are the only conditional rules this writer applies.
        applyTableBreakRules(inspector);
    }

    /**
        Called when an option has been changed.
    **/
    @Override
    public void onOptionChanged(ChangeEvent2 event) {
        String name = event.getPropertyName();
        // Only these two options change the outcome of applyTableBreakRules, so changes to any
        // other option are ignored here.
        if ("rtf.tables.allowAutoFit".equals(name) ||
               "rtf.tables.breakLongStrings".equals(name)) {
            applyTableBreakRules(event.getInspector());
        }
    }



    /**
        Converts a value to a valid bookmark name.
    **/
    private String toBookmarkName(String name) {
        // Keeps only letters, digits and underscores, then inserts 'b' in front when the result is
        // empty or does not start with a letter. Traces: "2nd-item" gives "2nditem" and then
        // "b2nditem"; "_x" gives "b_x"; "" gives "b". The name must not be null, since length() is
        // called on it.
        StringBuffer buf = new StringBuffer();
        for (int i = 0, length = name.length(); i < length; i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                buf.append(c);
            }
        }
        if (buf.length() == 0 ||
              !Character.isLetter(buf.charAt(0))) {
            buf.insert(0, 'b');
        }
        return buf.toString();
    }



    /**
        Get a new main generator for this writer.
    **/
    public Generator createGenerator() {
        // The top-level generator has no parent services and element type 0, whereas
        // createElementWriter passes both through.
        return new RtfDocument(null, this, 0);
    }

    /**
        Get a new element writer.
    **/
    @Override
    protected JavadocGenerator createElementWriter(EngineServices parent,
                                           int elementType) {
        // Each factory method builds a new writer on every call and hands it this generator,
        // through which the writer can read the loaded option fields.
        return new RtfDocument(parent, this, elementType);
    }

    /**
        Get a new text writer.
    **/
    @Override
    protected BlockWriter createTextWriter() {
        return new RtfRunBuilder(this);
    }

    /**
        Get a new table writer.
    **/
    @Override
    protected ChoiceRenderer createTableWriter() {
        return new PictureWriter(this);
    }

    /**
        Get a new link writer.
    **/
    @Override
    protected AbstractConditionalBlock createLinkWriter() {
        return new RtfLinkWriter(this);
    }

    /**
        Get a new pagination writer.
    **/
    @Override
    protected ConditionStep createPaginationWriter() {
        return new RowEnd(this);
    }



    /**
        Get the RTF representation of a character. Does NOT
        transform ESC as used with field codes.
    **/
    static void appendEscaped(StringBuffer buf, char ch) {
        // Braces and backslashes are RTF syntax and get a backslash in front; the no-break space
        // maps to the RTF \~ control symbol. ESC is below 128, so it reaches the default case and
        // is copied as is.
        switch (ch) {
            case '{':
                buf.append("\\{");
                break;
            case '}':
                buf.append("\\}");
                break;
            case '\\':
                buf.append("\\\\");
                break;
            case '\u00a0': // nbsp
                buf.append("\\~");
                break;
            default:
                if (ch < 128) {
                    buf.append(ch);
                } else {
                    buf.append("\\u")
                       .append(Integer.toString((short) ch))
                       .append('?');
                }
                break;
        }
    }

    /**
        Escapes RTF control characters. An ESC character is
        dropped and the character following it is copied unchanged.
    **/
    static String escapeText(String text) {
        StringBuffer buf = new StringBuffer();
        // True when the previous character was ESC, so the current one is copied without escaping.
        boolean escaped = false;
        for (int i = 0, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            // Example: "a{b" becomes "a\{b", but ESC followed by "{" yields a raw "{". A trailing
            // ESC sets the flag with nothing left to copy, so it disappears from the result.
            if (escaped) {
                buf.append(c);
                escaped = false;

            } else if (c == '\u001b') {
                escaped = true; // Ignore character

            } else {
                appendEscaped(buf, c);
            }
        }

        return buf.toString();
    }

}
