/*
 * Contract for the RTF output format that holds only the format name, the MIME type and the
 * generation property keys. Every key starts with "rtf." and is grouped by its next segment:
 * styles, text, hypertext, tables, images and misc.
 */
package com.syrenix.api.generator;

/**
 * RTF Output Format interface.
 *
 */

public interface RtfOutputFormat extends OutputFormat
{
    // Format props

    public final static String FORMAT_NAME = "RTF";
    /**
     * application/rtf is the registered media type for RTF.
     */
    public final static String MIME_TYPE = "application/rtf";

    // Generation props

    public final static String STYLES_PAR_PROPERTY = "rtf.styles.include.parStyles";
    /**
     * The paragraph and character style keys share the rtf.styles.include prefix, while the
     * attached template key sits directly under rtf.styles.
     */
    public final static String STYLES_CHAR_PROPERTY = "rtf.styles.include.charStyles";
    public final static String STYLES_TEMPLATE_PROPERTY = "rtf.styles.attachedTemplate";

    public final static String RENDER_HTML_PROPERTY = "rtf.text.renderEmbeddedHTML";
    public final static String RENDER_LINE_BREAKS_PROPERTY = "rtf.text.renderLineBreaks";

    public final static String HYPERLINKS_PROPERTY = "rtf.hypertext.hlinks";
    public final static String BOOKMARKS_PROPERTY = "rtf.hypertext.bookmarks";
    /**
     * The bookmark prefix key extends the bookmarks key with ".prefix", making it a sub-key of
     * that option.
     */
    public final static String BOOKMARK_PREFIX_PROPERTY = "rtf.hypertext.bookmarks.prefix";
    public final static String TABLES_AUTO_FIT_PROPERTY = "rtf.tables.allowAutoFit";
    /**
     * The maxNbrLength, maxNbrWidth and useOptionalBreaks keys extend this breakLongStrings key as
     * its sub-keys.
     */
    public final static String TABLES_BREAK_STRINGS_PROPERTY = "rtf.tables.breakLongStrings";
    public final static String TABLES_MAX_LENGTH_PROPERTY = "rtf.tables.breakLongStrings.maxNbrLength";
    public final static String TABLES_MAX_WIDTH_PROPERTY = "rtf.tables.breakLongStrings.maxNbrWidth";
    public final static String TABLES_OPTIONAL_BREAKS_PROPERTY = "rtf.tables.breakLongStrings.useOptionalBreaks";
    public final static String TABLES_KEEP_ROWS_PROPERTY = "rtf.tables.neverKeepRowsTogether";

    /**
     * All image keys share the rtf.images prefix.
     */
    public final static String IMAGES_STORE_IN_RTF_PROPERTY = "rtf.images.storeGraphicsInRTF";
    public final static String IMAGES_SHOW_FAILED_PATHS_PROPERTY = "rtf.images.showFailedPaths";
    public final static String IMAGES_FORMAT_PROPERTY = "rtf.images.elementImageFormat";
    public final static String IMAGES_ALLOW_ROTATION_PROPERTY = "rtf.images.allowRotation";

    public final static String MISC_MS_WORD_PROPERTY = "rtf.misc.tuneForMSWord";
    public final static String MISC_NO_TIMESTAMP_PROPERTY = "rtf.misc.noTimeStamp";

}
