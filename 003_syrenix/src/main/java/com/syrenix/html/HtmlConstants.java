/*
 * Shared HTML fragments and lookup tables for the HTML writers; the String arrays are indexed by
 * numeric style codes, and %1% marks the slot that Messages formatting fills.
 */
package com.syrenix.html;

interface HtmlConstants {

    String DOCTYPE_TRANSITIONAL = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/REC-html4/loose.dtd\">";
    String DOCTYPE_FRAMESET = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/REC-html4/frameset.dtd\">";
    String SAVED_FROM_COMMENT = "<!-- saved from url=(0014)about:internet -->";
    /**
     * %1% takes the charset name.
     */
    String CONTENT_TYPE_META = "<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">";
    String PT_UNIT = "pt";
    /**
     * Matches the two-character separator that emitRule and writeImage strip from the end of their
     * style strings.
     */
    String SEPARATOR = "; ";
    String[] ALIGN_NAMES = new String[]{"left", "center", "right"};
    String[] VALIGN_NAMES = new String[]{"top", "center", "bottom"};
    String[] BORDER_SIDES = new String[]{"border-left", "border-right", "border-top", "border-bottom"};
    /**
     * Indexed by the border style number in HorizontalRuleBox.emitRule; index 2, double, is the
     * case whose thickness is rounded to a multiple of three.
     */
    String[] BORDER_STYLES = new String[]{"none", "solid", "double", "dashed", "dotted"};
    int[] LIST_SIDE_FLAGS = new int[]{1, 2, 4};
    String[] LIST_BULLETS = new String[]{"disc", "circle", "square", "none"};
    String[] LIST_NUMBERINGS = new String[]{"decimal", "upper-roman", "lower-roman", "upper-alpha", "lower-alpha"};
    String SPAN_CLOSE = "</SPAN>";
    String DIV_CLOSE = "</DIV>";
    String ANCHOR_CLOSE = "</A>";
    String BR_TAG = "<BR>";
    int KIND_NONE = 0;
    int KIND_1 = 1;
    int KIND_2 = 2;
    int KIND_3 = 3;
    int KIND_4 = 4;
    int KIND_5 = 5;
    int KIND_6 = 6;
    int KIND_7 = 7;
    int KIND_8 = 8;
    int KIND_9 = 9;
    int KIND_10 = 10;
    int KIND_11 = 11;
    int KIND_12 = 12;
    int KIND_13 = 13;
    int KIND_14 = 14;
    int KIND_15 = 15;
    int KIND_16 = 16;
    int KIND_17 = 17;
    int[] KIND_ORDER = new int[]{3, 6, 7, 8, 11, 9, 10, 12};
    int[] KIND_GROUP_B = new int[]{15, 16, 17};
}
