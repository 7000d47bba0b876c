package com.syrenix.rtf;

/**
 * RTF control words and tables used while generating an RTF document. The arrays are indexed by
 * the integer setting values of the template, and side arrays follow the left, right, top,
 * bottom order of the StyleConstants key arrays.
 */
interface RtfConstants
{
    /**
     * \psz paper size codes, indexed by the doc.paper.size value: Letter, Legal, Executive, A4,
     * and the custom size (the printer's user-defined size, 256).
     */
    String[] PAPER_SIZE_CODES = {
        "1", "5", "7", "9", "256"
    };

    /**
     * Paragraph alignment: left, center, right, justified.
     */
    String[] ALIGN_CODES = {
        "\\ql", "\\qc", "\\qr", "\\qj"
    };

    /**
     * Paragraph alignment inside a table cell, indexed by the cell's horizontal alignment.
     */
    String[] shadingKeywords = ALIGN_CODES;

    /**
     * Cell vertical alignment: top, center, bottom.
     */
    String[] cellAlignments = {
        "\\clvertalt", "\\clvertalc", "\\clvertalb"
    };

    /**
     * Row alignment: left, center, right.
     */
    String[] alignTokens = {
        "\\trql", "\\trqc", "\\trqr"
    };

    /**
     * Paragraph border sides.
     */
    String[] BORDER_CODES = {
        "\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"
    };

    /**
     * Cell border sides.
     */
    String[] borderSides = {
        "\\clbrdrl", "\\clbrdrr", "\\clbrdrt", "\\clbrdrb"
    };

    /**
     * Row border sides, then the inside horizontal and vertical borders.
     */
    String[] cellTokens = {
        "\\trbrdrl", "\\trbrdrr", "\\trbrdrt", "\\trbrdrb", "\\trbrdrh", "\\trbrdrv"
    };

    /**
     * Paragraph spacing: left indent, right indent, space before, space after.
     */
    String[] SPACING_CODES = {
        "\\li", "\\ri", "\\sb", "\\sa"
    };

    /**
     * Border line styles: none, solid, double, dashed, dotted.
     */
    String[] BORDER_STYLES = {
        "\\brdrnone", "\\brdrs", "\\brdrdb", "\\brdrdash", "\\brdrdot"
    };

    /**
     * Border line widths in twips: thin, medium, thick.
     */
    int[] borderWidths = {
        10, 20, 40
    };

    /**
     * Fonts and level texts of the three bullet styles: disc, circle, square.
     */
    String[] LEVEL_FONTS = {
        "Symbol", "Courier New", "Wingdings"
    };

    String[] LEVEL_TEXTS = {
        "\\u-3913 ?", "o", "\\u-3929 ?"
    };

    /**
     * The 16 standard colors that follow the "no color" entry of the color table.
     */
    int[][] standardColors = {
        {0, 0, 0}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0},
        {255, 0, 255}, {255, 0, 0}, {255, 255, 0}, {255, 255, 255},
        {0, 0, 128}, {0, 128, 128}, {0, 128, 0}, {128, 0, 128},
        {128, 0, 0}, {128, 128, 0}, {128, 128, 128}, {192, 192, 192}
    };

    /**
     * Lower-case parts of font names, by font family.
     */
    String[] swissFonts = {
        "arial", "helvetica", "verdana", "tahoma", "sans", "univers", "geneva"
    };

    String[] modernFonts = {
        "courier", "mono", "consolas", "lucida console"
    };

    String[] romanFonts = {
        "times", "roman", "georgia", "garamond", "palatino", "book antiqua", "serif"
    };

    String[] techFonts = {
        "symbol", "wingdings", "webdings"
    };
}
