/*
 * Holds one border edge as a style, a pixel width and a color, read from a TypedValueScope at a
 * base serial whose low bits 1, 2 and 3 select those three values. load also records which scope
 * supplied each value, so removeCommon can drop values that another spec got from the same scopes.
 * appendTo then writes whatever is left as one CSS declaration.
 */
package com.syrenix.html;

import com.syrenix.util.ArrayUtil;
import com.syrenix.model.ValueScope;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.ContextHolder;

import java.awt.Color;
import java.util.Vector;

final class BorderSpec {
	/**
	 * Pixel widths indexed by the width enum value; an enum value outside 0..2 throws
	 * ArrayIndexOutOfBoundsException in scaleWidth.
	 */
	private static final int[] WIDTHS = { 1, 2, 4 };

	private int style;
	private int width;
	private Color color;

	/**
	 * Scopes that supplied style, width and color. Each is null when the value was absent or its
	 * owner was in the exclude list.
	 */
	private ValueScope firstEntry;
	private ValueScope secondEntry;
	private ValueScope thirdEntry;

	void clearEntries() {
		color = null;

		firstEntry = secondEntry = thirdEntry = null;
	}

	/**
	 * Returns true if at least one value came from a scope not in excludeList. Width and color are
	 * read only when the style is non-zero. When its owner is excluded, width still falls back to
	 * src.getInt, but color stays null.
	 */
	boolean load(TypedValueScope src, int baseSerial, Vector excludeList) {
		boolean modified = false;
		int serial;
		ValueScope attr;

		serial = baseSerial | 1;

		if (((attr = src.getEntryOwner(serial)) != null)) {
			style = ContextHolder.getIntFrom(attr, serial);

			if (!ArrayUtil.contains(excludeList, attr)) {
				modified = true;
				firstEntry = attr;
			} else
				firstEntry = null;
		} else
			style = 0;

		width = 0;
		color = null;

		if (style != 0) {
			serial = baseSerial | 2;

			if (((attr = src.getEntryOwner(serial)) != null)
					&& !ArrayUtil.contains(excludeList, attr)) {
				// scaleWidth reads style, so style must already be set here.
				width = scaleWidth(ContextHolder.getIntFrom(attr, serial));
				modified = true;
				secondEntry = attr;
			} else {
				width = scaleWidth(src.getInt(serial));
				secondEntry = null;
			}

			serial = baseSerial | 3;

			if ((attr = src.getEntryOwner(serial)) != null
					&& (!ArrayUtil.contains(excludeList, attr))) {
				color = ContextHolder.getColorFrom(attr, serial);
				modified = true;
				thirdEntry = attr;
			} else
				thirdEntry = null;
		}

		return modified;
	}

	/**
	 * Reads the three values without tracking owners and returns whether any border is present.
	 */
	boolean loadSimple(TypedValueScope src, int baseSerial) {
		style = src.getInt(baseSerial | 1);

		if (style == 0) {
			width = 0;
			color = null;
			return false;
		}

		width = scaleWidth(src.getInt(baseSerial | 2));
		color = src.getColor(baseSerial | 3);
		return true;
	}

	void copyFrom(BorderSpec src) {
		style = src.style;
		width = src.width;
		color = src.color;
	}

	/**
	 * Maps the enum to pixels and triples it for style 2. For example, enum 1 gives 2px, or 6px
	 * when style is 2.
	 */
	private int scaleWidth(int widthEnumValue) {
		int w = WIDTHS[widthEnumValue];

		if (style == 2)
			w *= 3;

		return w;
	}

	public int hashCode() {
		int code = (style + 1) * 31;

		if (width > 0)
			code += width;

		code *= 31;

		if (color != null)
			code += color.hashCode();

		return code;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BorderSpec))
			return false;

		BorderSpec other = (BorderSpec) o;
		return (style==other.style && width==other.width && ArrayUtil.equal(color,other.color));
	}

	/**
	 * Clears values whose owning scope matches other's. Width is cleared only when the style entry
	 * is gone and the width entry is missing or shared. The style drops to none once nothing of
	 * its own remains.
	 */
	void removeCommon(BorderSpec other) {
		if (firstEntry == other.firstEntry)
			firstEntry = null;

		if ((width > 0) && (firstEntry == null)
				&& ((secondEntry == null) || secondEntry == other.secondEntry))
			width = 0;

		if (color != null && thirdEntry == other.thirdEntry)
			color = null;

		if ((firstEntry == null) && (width == 0) && (color == null))
			style = 0;
	}

	boolean isNone() {
		return (style == 0);
	}

	/**
	 * Appends, for example, "prefix: <style name> 6px <css color>; ". The style indexes
	 * BORDER_STYLE_NAMES, and a zero width or a null color is omitted.
	 */
	void appendTo(StringBuffer buf, String prefix) {
		buf.append(prefix).append(':');
		buf.append(' ').append(HtmlConstants.BORDER_STYLE_NAMES[style]);

		if (width > 0) {
			buf.append(' ').append(String.valueOf(width)).append("px");
		}

		if (color != null)
			buf.append(' ').append(CssWriter.colorToCss(color));

		buf.append("; ");
	}
}
