package com.syrenix.element;

/**
 * The output style codes (format types) that the comp/context/sec/row/content/ctrl.outputStyle
 * properties of {@link StyleConstants} choose from. The code is the format type the elements
 * switch on (4 table, 5 and 6 list, 14 special, 17 and 18 inherit the paragraph groups); the
 * template writes the code itself as the name. Section.getLevel maps 3 and 18 to level 8 and 16
 * to 2, Section.getFormatType reports 5 as 6 for list type 2; the words are unconstrained.
 */
public interface StyleSets {

    int[] outputStyleValues = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };

    String[] outputStyleNames = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "10", "11", "12", "13", "14", "15", "16", "17", "18"
    };

    /** Labels of a boolean choice (StyleConstants.defaultBooleanSpec). */
    String[] defaultOutputStyle = {"false", "true"};
}
