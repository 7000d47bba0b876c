package com.syrenix.element;

/**
 * Tables shared by the list, delimiter and page settings: the list style codes of each list type,
 * and the paper dimensions of each paper size (in the order of {@link PropertyValues#paperSizeNames})
 * per length unit.
 */
public interface DelimiterConstants {

    /** List style codes of a bulleted list (list type 0). */
    int[] BULLET_TYPES = {0, 1, 2, 3};

    /** List style codes of a numbered list (list type 1). */
    int[] NUMBERING_TYPES = {4, 5, 6, 7, 8};

    /** The list style codes allowed when the list type is 1, and otherwise. */
    int[] FLAG_TYPES = NUMBERING_TYPES;
    int[] NON_FLAG_TYPES = BULLET_TYPES;

    int[] ITEM_SEPARATORS = BULLET_TYPES;
    int[] ALT_SEPARATORS = NUMBERING_TYPES;

    /** List style codes of the HTML bullet types disc, circle, square and of the numbering types 1, I, i, A, a. */
    int[] BULLET_STYLES = {0, 1, 2};
    int[] NUMBER_STYLES = {4, 5, 6, 7, 8};

    /** The text vertical shift codes (see PropertyValues.vshiftValues): 1 subscript, 2 superscript. */
    int[] SCRIPT_SIZES = PropertyValues.vshiftValues;

    /** CSS words of the image alignment codes; 4 and 5 are floats. */
    String[] VERTICAL_ALIGN_NAMES = {"baseline", "top", "middle", "bottom", "left", "right"};

    /** HTML ALIGN attribute values by image alignment code. */
    String[] ALIGNMENTS = VERTICAL_ALIGN_NAMES;

    /** Titles of the delimiter types 0 to 5, indexed by the type (DelimiterPropertyView). */
    String[] DELIMITERS = PropertyValues.delimiterDefault;

    /** Titles of the style kinds (NamedStyle.getKind()). */
    String[] KIND_NAMES = {"Paragraph Style", "Character Style"};
    String[] styleTypeNames = KIND_NAMES;

    /**
     * Letter, Legal, Executive, A4, then the custom size (4), which RootElement.resolvePageMetric
     * still indexes for the margin defaults; it gets the A4 dimensions.
     */
    float[] PAPER_WIDTHS_IN = {8.5f, 8.5f, 7.25f, 8.27f, 8.27f};
    float[] PAPER_HEIGHTS_IN = {11f, 14f, 10.5f, 11.69f, 11.69f};
    float[] PAPER_WIDTHS_MM = {215.9f, 215.9f, 184.2f, 210f, 210f};
    float[] PAPER_HEIGHTS_MM = {279.4f, 355.6f, 266.7f, 297f, 297f};
    float[] PAPER_WIDTHS_TWIPS = {12240f, 12240f, 10440f, 11906f, 11906f};
    float[] PAPER_HEIGHTS_TWIPS = {15840f, 20160f, 15120f, 16838f, 16838f};
    float[] PAPER_WIDTHS_PT = {612f, 612f, 522f, 595.3f, 595.3f};
    float[] PAPER_HEIGHTS_PT = {792f, 1008f, 756f, 841.9f, 841.9f};

    float[] UNIT1_WIDTHS = PAPER_WIDTHS_IN;
    float[] UNIT1_HEIGHTS = PAPER_HEIGHTS_IN;
    float[] UNIT2_WIDTHS = PAPER_WIDTHS_MM;
    float[] UNIT2_HEIGHTS = PAPER_HEIGHTS_MM;
    float[] DEFAULT_WIDTHS = PAPER_WIDTHS_PT;
    float[] DEFAULT_HEIGHTS = PAPER_HEIGHTS_PT;
}
