package com.syrenix.element;

/**
 * The indexes in AttributeIds.ids of the styles of the headings H1 to H6 (InlineTextState looks
 * up index 0 for CODE/TT and 1 for PRE, so the headings follow from 2).
 */
public final class HeadingStyles {

	public static final int[] IDS = { 2, 3, 4, 5, 6, 7 };

	private HeadingStyles() {
	}
}
