package com.syrenix.element;

/**
 * Rows of allowed output style codes (see {@link StyleSets#outputStyleValues}), as returned by
 * BaseElement.allowedTypes and getValueRange: entry 0 of a row is the format type an element
 * takes when none is stored, the rest are the other codes it may take. Rows with format type 14
 * are the special ones (BorderFormat, ImageControl, ParagraphBorder test for 14). The rows'
 * other values, kindCodes and targetTypes are not pinned by any reader.
 */
public interface Constants {

    /** Every output style, the default one first. */
    int[] FULL_RANGE = StyleSets.outputStyleValues;

    int[] DEFAULT_KINDS = FULL_RANGE;
    int[] CONTROL_KINDS = FULL_RANGE;
    int[] GENERIC_KINDS = FULL_RANGE;
    int[] SPECIAL_KINDS = {
        14, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18
    };

    int[] DEFAULT_TYPES = DEFAULT_KINDS;
    int[] TYPE_SPECIAL = SPECIAL_KINDS;
    int[] COLOR_TYPES = DEFAULT_KINDS;

    int[] defaultValueRange = FULL_RANGE;
    int[] specialValueRange = SPECIAL_KINDS;

    /** Rows of AreaContainer's child types, by group. */
    int[] NONE = DEFAULT_KINDS;
    int[] ENTRY = DEFAULT_KINDS;
    int[] ITEM = DEFAULT_KINDS;
    int[] KEY = DEFAULT_KINDS;
    int[] LIST = DEFAULT_KINDS;
    int[] INTEGER = DEFAULT_KINDS;
    int[] STRING = DEFAULT_KINDS;

    /**
     * Names of the output styles shown by the editors ("Output: ..."), by format type and by
     * level: NodeHeaderBox and MainWindow index them with getLevel() too, which reaches 20
     * (ImageControl), so they cover levels 0 to 20 like kindCodes. Entries 0 to 18 are the names
     * the template writes (StyleSets.outputStyleNames).
     */
    String[] TYPE_NAMES = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"
    };
    String[] FORMAT_NAMES = TYPE_NAMES;

    /** One slot per output style, for the editors' per-style panels. */
    int[] SECTION_TYPES = StyleSets.outputStyleValues;
    int[] SUBPANELS = StyleSets.outputStyleValues;

    /** The format kind of each level (0 to 20, as TemplateContext.getLevel gives it). */
    int[] kindCodes = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    /**
     * The format type of the ancestor whose format a node of each format type edits
     * (SwingUtils.findAncestorNode): its own.
     */
    int[] targetTypes = StyleSets.outputStyleValues;

    /** The label of each output style level in the level combo (StyleColorCombo): its name. */
    String[] LEVEL_LABELS = TYPE_NAMES;

    /**
     * The color (StyleColorCombo.COLORS index) of each level. No per-level colors are known, so
     * every level takes color 0 (black); levels 3, 17 and 18 get their colors in the combo itself.
     */
    int[] LEVEL_COLOR_INDEX = new int[kindCodes.length];
}
