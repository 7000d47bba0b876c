package com.syrenix.html;

import com.syrenix.model.TypedValueScope;

/**
 * The four border sides (left, right, top, bottom) of a block or image. The shared instances are
 * reloaded by every user before use.
 */
final class Borders {
	static final Borders shared = new Borders();
	static final Borders DEFAULT = new Borders();

	private static final String[] PROPERTIES = { "border-left", "border-right", "border-top", "border-bottom" };

	private final BorderSpec[] sides = {
		new BorderSpec(), new BorderSpec(), new BorderSpec(), new BorderSpec()
	};
	private final boolean[] set = new boolean[4];

	void reset() {
		for (int i = 0; i < 4; i++) {
			sides[i].clearEntries();
			set[i] = false;
		}
	}

	/**
	 * keys are the side groups in left, right, top, bottom order; each group holds style, width
	 * and color at group | 1, 2 and 3.
	 */
	void bind(TypedValueScope source, int[] keys) {
		for (int i = 0; i < 4; i++)
			set[i] = sides[i].loadSimple(source, keys[i]);
	}

	/**
	 * Loads one side (0 left, 1 right, 2 top, 3 bottom) from the given group.
	 */
	void loadSide(int side, int group, TypedValueScope source) {
		set[side] = sides[side].loadSimple(source, group);
	}

	/**
	 * True when at least one side has a border.
	 */
	boolean hasChanges() {
		return set[0] || set[1] || set[2] || set[3];
	}

	void writeCss(StringBuffer buf) {
		for (int i = 0; i < 4; i++) {
			if (set[i])
				sides[i].appendTo(buf, PROPERTIES[i]);
		}
	}
}
