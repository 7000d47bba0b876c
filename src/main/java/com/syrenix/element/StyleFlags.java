package com.syrenix.element;

/**
 * The style-reference rows of the root format that the "General" formatting page re-resolves
 * when the style set changes: the hyperlink styles of group 0x0D210000.
 */
public interface StyleFlags {

    int[] STYLE_FLAGS = StyleConstants.docHlinkKeys;
}
