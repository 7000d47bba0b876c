package com.syrenix.element;

/**
 * The ids of the root format's properties that name the styles embedded HTML is rendered with
 * (group 536870912, the "Embedded HTML" page): CODE/TT, PRE, then the headings H1 to H6.
 * The order is fixed by InlineTextState.chooseFont (index 0 for CODE/TT, 1 for PRE) and
 * HeadingStyles; the ids themselves are unconstrained: no spec, template token or literal names
 * a property of that group.
 */
public final class AttributeIds {

	public static final int[] ids = {
		536870913, 536870914, 536870915, 536870916, 536870917, 536870918, 536870919, 536870920
	};

	private AttributeIds() {
	}
}
