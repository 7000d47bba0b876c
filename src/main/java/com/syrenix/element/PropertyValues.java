package com.syrenix.element;

/**
 * Choice tables of the enumerated style properties in {@link StyleConstants}. Each property takes
 * a values array (the stored int codes), a names array (the words written in the template, same
 * order) and, where the spec passes one, a labels array for the editors (kind 5 spec).
 * Codes are the indexes the output writers use: border styles and alignments index the HTML and
 * RTF tables (html.HtmlConstants BORDER_STYLE_NAMES, ALIGN_NAMES, VALIGN_NAMES),
 * table sizing 0 auto, 1 percent, 2 fixed (rtf.TableRow), list styles 0-3 are the bullets disc,
 * circle, square, none and 4-8 the numberings 1, I, i, A, a (HtmlConstants.LIST_STYLE_NAMES, the
 * RTF \levelnfc codes in rtf.ListLevel, see {@link DelimiterConstants#BULLET_TYPES}). Image
 * alignment 4 and 5 float left and right (rtf.ShapeRun posh 1 and 3). The words and labels are
 * not read by any code beyond the template and the editors.
 */
public interface PropertyValues {

    int[] borderStyleValues = {0, 1, 2, 3, 4};
    String[] borderStyleNames = {"none", "solid", "double", "dashed", "dotted"};

    int[] borderThicknessValues = {0, 1, 2};
    String[] borderThicknessNames = {"thin", "medium", "thick"};

    int[] alignValues = {0, 1, 2};
    String[] alignNames = {"left", "center", "right"};

    int[] vertAlignValues = {0, 1, 2};
    String[] vertAlignNames = {"top", "center", "bottom"};

    /** 1 is subscript, 2 superscript: CharFormat writes \sub for 1 and \super for 2, the CSS
     * writer (html.TextStyle) vertical-align sub and sup, StyledLabel raises 2, and SUP in
     * embedded HTML gives 2 (InlineTextState, DelimiterConstants.SCRIPT_SIZES). */
    int[] vshiftValues = {0, 1, 2};
    String[] vshiftNames = {"none", "sub", "super"};
    String[] vshiftDefault = {"Normal", "Subscript", "Superscript"};

    int[] hlinkFormatValues = {0, 1, 2};
    String[] hlinkFormatNames = {"none", "default", "style"};
    String[] hlinkFormatDefault = {"None", "Default", "Style"};

    /** The HTML writer (HtmlElementWriter) takes codes 0 to 3: 0 the link style alone, 1 the link
     * style over the enclosing text style, 2 a plain anchor in the text style, 3 the style as the
     * text style of the anchor; the RTF writer (ParagraphWriter) keeps the text style for 3. */
    int[] hlinkStyleUseValues = {0, 1, 2, 3};
    String[] hlinkStyleUseNames = {"replace", "merge", "keep", "text"};
    String[] hlinkStyleUseDefault = {"Replace", "Merge", "Keep Text Style", "As Text Style"};

    /** Delimiter types as AbstractBlockRenderer.renderRun and ListNumbering use them: 0 none, 1 a
     * space, 2 the text, 3 a non-breaking space, 4 the text non-breaking, 5 the text and a new
     * line (DelimiterPropertyView shows 0 as "<none>", 3 as "<nbsp>" and adds "<nl>" for 5). */
    int[] delimiterTypeValues = {0, 1, 2, 3, 4, 5};
    String[] delimiterTypeNames = {"none", "space", "text", "nbsp", "nbtext", "newline"};
    String[] delimiterDefault = {"None", "Space", "Text", "Non-breaking Space", "Non-breaking Text",
        "Text and New Line"};

    int[] sizingValues = {0, 1, 2};
    int[] cellSizingValues = {0, 1, 2};
    String[] sizingNames = {"auto", "percent", "fixed"};

    int[] listTypeValues = {0, 1, 2};
    String[] listTypeNames = {"bulleted", "numbered", "delimited"};
    String[] listTypeDefault = {"Bulleted", "Numbered", "Delimited"};

    int[] listStyleValues = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    String[] listStyleNames = {"disc", "circle", "square", "none",
        "decimal", "upper-roman", "lower-roman", "upper-alpha", "lower-alpha"};
    String[] listStyleDefault = {"Disc", "Circle", "Square", "None",
        "1, 2, 3", "I, II, III", "i, ii, iii", "A, B, C", "a, b, c"};

    /** 0 is inline; 1-3 are vertical alignments and 4-5 floats (see HtmlElementWriter). */
    int[] imageAlignValues = {0, 1, 2, 3, 4, 5};
    String[] imageAlignNames = {"none", "top", "middle", "bottom", "left", "right"};
    String[] imageAlignDefault = {"None", "Top", "Middle", "Bottom", "Left", "Right"};

    /** NamedStyle: 0 is a paragraph style, 1 a character style. */
    int[] styleTypeValues = {0, 1};
    String[] styleTypeNames = {"paragraph", "character"};

    /**
     * Paper sizes in the order of the RTF paper size codes and the DelimiterConstants tables. The
     * page settings editor (PageSettingsPanel) gives only 0 to 3 preset
     * dimensions, any other size keeps the width and height typed in: 4 is the custom size.
     * RootElement defaults the size to 3, which with its metric default margins (20 and 15 mm) is
     * A4.
     */
    int[] paperSizeValues = {0, 1, 2, 3, 4};
    String[] paperSizeNames = {"Letter", "Legal", "Executive", "A4", "Custom"};

    int[] orientationValues = {0, 1};
    String[] orientationNames = {"portrait", "landscape"};
}
