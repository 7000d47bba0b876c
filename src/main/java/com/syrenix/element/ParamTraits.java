package com.syrenix.element;

/**
 * Rows of allowed output style codes of the section kinds (Picture and PictureElement), by the
 * level of the parent; entry 0 is the default format type. See {@link Constants}. Nothing pins
 * the rows' values.
 */
public interface ParamTraits {

    int[] DEFAULT = Constants.DEFAULT_KINDS;
    int[] COMMON = Constants.DEFAULT_KINDS;
    int[] EXTENDED = Constants.DEFAULT_KINDS;
    int[] PLAIN = Constants.DEFAULT_KINDS;
    int[] GROUP_HEAD = Constants.DEFAULT_KINDS;
    int[] GROUP_BAND = Constants.DEFAULT_KINDS;
    int[] GROUP_BLOCK = Constants.DEFAULT_KINDS;
    int[] GROUP_TAIL = Constants.DEFAULT_KINDS;
    int[] SECTION_BLOCK = Constants.DEFAULT_KINDS;
    int[] SECTION_TAIL = Constants.DEFAULT_KINDS;
}
