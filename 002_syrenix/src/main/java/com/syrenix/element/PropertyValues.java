package com.syrenix.element;

/**
 * Choice tables of the enumerated style properties in {@link StyleConstants}. Each property takes
 * a values array (the stored int codes), a names array (the words written in the template, same
 * order) and, where the spec passes one, a labels array for the editors (kind 5 spec).
 * Codes are the indexes the output writers use: border styles and alignments index the HTML and
 * RTF tables, sizing 1 is percent and 2 is fixed, list styles 0-3 are bullets and 4-8 numberings
 * (see {@link DelimiterConstants#BULLET_TYPES}).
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

    int[] vshiftValues = {0, 1, 2};
    String[] vshiftNames = {"none", "super", "sub"};
    String[] vshiftDefault = {"Normal", "Superscript", "Subscript"};

    int[] hlinkFormatValues = {0, 1, 2};
    String[] hlinkFormatNames = {"none", "default", "style"};
    String[] hlinkFormatDefault = {"None", "Default", "Style"};

    int[] hlinkStyleUseValues = {0, 1};
    String[] hlinkStyleUseNames = {"replace", "merge"};
    String[] hlinkStyleUseDefault = {"Replace", "Merge"};

    int[] delimiterTypeValues = {0, 1, 2};
    String[] delimiterTypeNames = {"none", "newline", "text"};
    String[] delimiterDefault = {"None", "New line", "Text"};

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

    /** Paper sizes in the order of the RTF paper size codes and the DelimiterConstants tables. */
    int[] paperSizeValues = {0, 1, 2, 3, 4, 5, 6, 7};
    String[] paperSizeNames = {"Letter", "Legal", "Executive", "A3", "A4", "A5", "B4", "B5"};

    int[] orientationValues = {0, 1};
    String[] orientationNames = {"portrait", "landscape"};
}
