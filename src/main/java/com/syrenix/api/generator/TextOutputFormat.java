package com.syrenix.api.generator;

/**
 * Text Output Format interface.
 *
 */

public interface TextOutputFormat extends OutputFormat
{
    // Format props

    public static final String FORMAT_NAME = "TXT";
    public static final String MIME_TYPE = "text/plain";

    // Generation props

    public static final String ENCODING_PROPERTY = "txt.encoding";

    /**
     * Keys carry the "txt." prefix, keeping them apart from the "rtf." and "html." keys with the
     * same suffix.
     */
    public static final String RENDER_HTML_PROPERTY = "txt.renderEmbeddedHTML";
}
