/*
 * Contract for the HTML output format that adds only constants: the format name, the MIME type and
 * the property keys for output and content settings. All keys start with "html."; those for the
 * document, encoding and CSS sit under "html.output." and those for rendering embedded text sit
 * under "html.text.".
 */
package com.syrenix.api.generator;

/**
 * HTML Output Format interface.
 *
 */

public interface HtmlOutputFormat extends OutputFormat
{
    // Format props

    public final static String FORMAT_NAME = "HTML";
    /**
     * text/html is the registered media type for HTML.
     */
    public final static String MIME_TYPE = "text/html";

    //
    // HTML Output Options
    //

    public final static String MARKUP_PROPERTY = "html.output.markup";
    /**
     * Each constant is a property name string and holds no value of its own.
     */
    public final static String ENCODING_PROPERTY = "html.output.encoding";
    public final static String ADD_CHARSET_PROPERTY = "html.output.addCharset";
    public final static String ADD_MARK_OF_WEB_PROPERTY = "html.output.addMarkOfTheWeb";
    public final static String NO_TIMESTAMP_PROPERTY = "html.output.noTimeStamp";
    public final static String DOCUMENT_PATTERN_PROPERTY = "html.output.documentPatternFile";

    /**
     * The CSS keys nest under html.output.css, and the base font size has relative, points and
     * pixels variants under css.units.
     */
    public final static String CSS_FILE_PROPERTY = "html.output.css.file";
    public final static String CSS_FILE_PATTERN_PROPERTY = "html.output.css.file.pattern";
    public final static String CSS_ANONYM_RULES_PROPERTY = "html.output.css.file.anonymRules";
    public final static String CSS_NAMED_RULES_PROPERTY = "html.output.css.namedRules";
    public final static String CSS_NAMED_RULES_DESCRIPTIONS_PROPERTY = "html.output.css.namedRules.descriptions";
    public final static String CSS_NAMED_RULES_FILE_PROPERTY = "html.output.css.namedRules.customRuleFile";
    public final static String CSS_UNITS_PROPERTY = "html.output.css.units";
    public final static String CSS_BASE_FONT_RELATIVE_PROPERTY = "html.output.css.units.baseFontSize.relative";
    public final static String CSS_BASE_FONT_POINTS_PROPERTY = "html.output.css.units.baseFontSize.points";
    public final static String CSS_BASE_FONT_PIXELS_PROPERTY = "html.output.css.units.baseFontSize.pixels";

    //
    // HTML Content Options
    //

    public final static String RENDER_HTML_PROPERTY = "html.text.renderEmbeddedHTML";
    /**
     * This key extends the renderEmbeddedHTML key with ".fixMarkup", making it a sub-key of that
     * option.
     */
    public final static String RENDER_HTML_FIX_MARKUP_PROPERTY = "html.text.renderEmbeddedHTML.fixMarkup";
    public final static String RENDER_LINE_BREAKS_PROPERTY = "html.text.renderLineBreaks";
}
