/*
 * Shared constants for HTML generation: style and unit codes, alignment codes that index the
 * parallel name arrays below, closing tags, the separator between CSS declarations, and two
 * independent bit-flag sets. The first flag set covers text decoration and the second covers box
 * and block properties.
 */
package com.syrenix.html;

/**
 * Some constants used while generating HTML file/stream.
 */

interface HtmlConstants {
    /**
     * Style modes; the plain int values let them be compared and stored without an enum.
     */
    int STYLE_NONE = 0,
            STYLE_INLINE = 1;

    float NEGATIVE_INFINITY = Float.NEGATIVE_INFINITY;

    /**
     * Goes between CSS declarations, e.g. "color: red; float: left".
     */
    String STYLE_SEPARATOR = "; ";

    /*
     * Unit types for values of attributes.
     */
    int UNIT_RELATIVE = 0,
            UNIT_PIXELS = 1,
            UNIT_POINTS = 2,
            ALIGN_LEFT = 0,
            ALIGN_CENTER = 1,
            ALIGN_RIGHT = 2,
            UNIT_TYPES[] = {UNIT_RELATIVE, UNIT_PIXELS, UNIT_POINTS};

    /*
     * Attribute values as strings.
     */
    String UNIT_NAMES[] = {
            "relative", "pixels", "points"
    },

    ALIGN_NAMES[] = {
            "left", "center", "right"
    },

    VALIGN_NAMES[] = {
            "top", "center", "bottom"
    },

    BORDER_STYLE_NAMES[] = {
            "none", "solid", "double", "dashed", "dotted"
    },

    LIST_STYLE_NAMES[] = {
            "disc", "circle", "square", "none", "decimal", "upper-roman", "lower-roman", "upper-alpha", "lower-alpha"
    },

    DIV_CLOSE_TAG = "</div>",
            SPAN_CLOSE_TAG = "</span>",
            LINK_CLOSE_TAG = "</a>";

    /**
     * Each FLAG_ constant is one bit, so flags combine with OR. FLAG_MASK_ALL is ~(-1 << 4) = 15,
     * which covers the four text flags. The second set restarts at 1, so its values overlap the
     * text flags and must never be mixed with them. FLAG_BLOCK_MASK is 4096 | 8192 = 12288.
     */
    int FLAG_BOLD = 1,
            FLAG_ITALIC = 1 << 1,
            FLAG_UNDERLINE = 1 << 2,
            FLAG_STRIKE = 1 << 3,
            FLAG_MASK_ALL = ~(-1 << 4),

    FLAG_SIZE = 1,
            FLAG_COLOR = 1 << 1,
            FLAG_FONT = 1 << 2,
            FLAG_SPACING = 1 << 3,
            FLAG_ALIGN = 1 << 4,
            FLAG_INDENT = 1 << 5,
            FLAG_MARGIN = 1 << 6,
            FLAG_PADDING = 1 << 7,
            FLAG_BORDER = 1 << 8,
            FLAG_WIDTH = 1 << 9,
            FLAG_HEIGHT = 1 << 10,
            FLAG_FLOAT = 1 << 11,
            FLAG_VALIGN = 1 << 12,
            FLAG_LIST = 1 << 13,
            FLAG_BLOCK_MASK = FLAG_VALIGN | FLAG_LIST,

    MODE_NONE = 0,
            MODE_ONE = 1,
            MODE_TWO = 2;
}
