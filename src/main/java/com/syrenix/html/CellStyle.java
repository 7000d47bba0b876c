/*
 * Reads the block properties of an attribute source into a pooled style, writes them as CSS
 * declarations, and lets equal styles be matched through hashCode and equals. obtain takes an
 * instance from one of the two cache slots, or makes a new one, then binds the writer and clears
 * it. release puts the instance back in a free slot and unbinds the writer. readFrom and setMargin
 * finish with rehash, because hashCode, equals and isEmpty read only the cached hash and
 * changeCount. writeCss formats lengths through the writer, so it is called between obtain and
 * release.
 */
package com.syrenix.html;

import com.syrenix.model.ValueScope;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.ContextHolder;
import com.syrenix.util.ArrayUtil;

import java.awt.Color;
import java.util.Vector;

/**
 * The block (paragraph) properties of an attribute set written as CSS: alignment, line height,
 * first-line indent, margins, paddings, background, borders and no-wrap. Pooled through the two
 * slots of CssWriter.cellStyleCache.
 */
final class CellStyle extends StyleBase {
	/**
	 * The arrays are indexed 0 left, 1 right, 2 top, 3 bottom, the same order setSide and
	 * BORDER_SIDES use.
	 */
	private static final int[] MARGIN_KEYS = { 0x04300001, 0x04300002, 0x04300003, 0x04300004 };
	private static final int[] PADDING_KEYS = { 0x04400001, 0x04400002, 0x04400003, 0x04400004 };
	private static final int[] BORDER_GROUPS = { 0x04200100, 0x04200200, 0x04200300, 0x04200400 };
	private static final String[] BORDER_SIDES = { "border-left", "border-right", "border-top", "border-bottom" };

	private int textAlign;
	private float lineHeight;
	private float textIndent;
	private final LengthValue margin = new LengthValue("margin");
	private final LengthValue padding = new LengthValue("padding");
	private Color backgroundColor;
	private final BorderSpec[] borders = {
		new BorderSpec(), new BorderSpec(), new BorderSpec(), new BorderSpec()
	};
	private final boolean[] borderSet = new boolean[4];
	private boolean noWrap;

	private CellStyle() {
	}

	static CellStyle obtain(CssWriter writer) {
		CellStyle style;
		// Each taken slot is set to null, so one instance is never handed to two callers.
		if ((style = CssWriter.cellStyleCache[0]) != null)
			CssWriter.cellStyleCache[0] = null;
		else if ((style = CssWriter.cellStyleCache[1]) != null)
			CssWriter.cellStyleCache[1] = null;
		else
			style = new CellStyle();
		style.writer = writer;
		// clear also resets hash and changeCount, so a reused instance carries nothing from its
		// previous user.
		style.clear();
		return style;
	}

	void release() {
		// When both slots are already full, this instance is not kept in the cache.
		if (CssWriter.cellStyleCache[0] == null)
			CssWriter.cellStyleCache[0] = this;
		else if (CssWriter.cellStyleCache[1] == null)
			CssWriter.cellStyleCache[1] = this;
		writer = null;
	}

	private void clear() {
		textAlign = 0;
		lineHeight = 0f;
		textIndent = 0f;
		margin.reset();
		padding.reset();
		backgroundColor = null;
		for (int i = 0; i < borders.length; i++) {
			borders[i].clearEntries();
			borderSet[i] = false;
		}
		noWrap = false;
		hash = 0;
		changeCount = 0;
	}

	/**
	 * An attribute owned by one of the excluded contexts is inherited, so it is not set here.
	 */
	private static ValueScope owner(TypedValueScope source, int id, Vector excluded) {
		ValueScope attr = source.getEntryOwner(id);
		// A null result means either no owner or an excluded owner, and in both cases the property
		// is left unset.
		return (attr != null && !ArrayUtil.contains(excluded, attr)) ? attr : null;
	}

	void readFrom(TypedValueScope source, Vector excluded) {
		// Clearing first means any property that is inherited or absent keeps its default, such as
		// 0 or null.
		clear();
		ValueScope attr;

		if ((attr = owner(source, 0x04000003, excluded)) != null)
			textAlign = ContextHolder.getIntFrom(attr, 0x04000003);
		if ((attr = owner(source, 0x04000004, excluded)) != null)
			lineHeight = ContextHolder.getFloatFrom(attr, 0x04000004);
		if ((attr = owner(source, 0x04500001, excluded)) != null)
			textIndent = ContextHolder.getFloatFrom(attr, 0x04500001);

		for (int i = 0; i < 4; i++) {
			if ((attr = owner(source, MARGIN_KEYS[i], excluded)) != null)
				setSide(margin, i, ContextHolder.getFloatFrom(attr, MARGIN_KEYS[i]));
			if ((attr = owner(source, PADDING_KEYS[i], excluded)) != null)
				setSide(padding, i, ContextHolder.getFloatFrom(attr, PADDING_KEYS[i]));
		}

		// The color is used only when the background is opaque.
		if ((attr = owner(source, 0x04100001, excluded)) != null
				&& ContextHolder.getBooleanFrom(attr, 0x04100001))
			backgroundColor = source.getColor(0x04100002);

		// A border is set only when one of its attributes is not inherited.
		for (int i = 0; i < 4; i++)
			borderSet[i] = borders[i].load(source, BORDER_GROUPS[i], excluded) && !borders[i].isNone();

		if ((attr = owner(source, 0x04700001, excluded)) != null)
			noWrap = ContextHolder.getBooleanFrom(attr, 0x04700001);

		// This must run last, after every field has been read.
		rehash();
	}

	void readFrom(TypedValueScope source) {
		readFrom(source, null);
	}

	void load(TypedValueScope source, Vector excluded) {
		readFrom(source, excluded);
	}

	/**
	 * Makes this style carry only the given margins.
	 */
	void setMargin(LengthValue value) {
		// clear drops all other properties, so the hash and count reflect only the margins.
		clear();
		margin.copyFrom(value);
		rehash();
	}

	private static void setSide(LengthValue value, int side, float length) {
		switch (side) {
			case 0: value.left = length; break;
			case 1: value.right = length; break;
			case 2: value.top = length; break;
			default: value.bottom = length;
		}
	}

	private boolean hasBorder(int i) {
		return borderSet[i];
	}

	/**
	 * h mixes every property, set or not. n counts the properties that differ from their defaults.
	 * For example, textAlign 2 plus noWrap gives n = 2. An empty margin, empty padding, null color
	 * or unset border adds 0 to the hash. lineHeight counts only when it is above 0, while
	 * textIndent counts at any nonzero value.
	 */
	private void rehash() {
		int h = textAlign;
		int n = (textAlign != 0) ? 1 : 0;
		h = 31 * h + Float.floatToIntBits(lineHeight);
		if (lineHeight > 0f) n++;
		h = 31 * h + Float.floatToIntBits(textIndent);
		if (textIndent != 0f) n++;
		h = 31 * h + (margin.isEmpty() ? 0 : margin.hashCode());
		if (!margin.isEmpty()) n++;
		h = 31 * h + (padding.isEmpty() ? 0 : padding.hashCode());
		if (!padding.isEmpty()) n++;
		h = 31 * h + (backgroundColor != null ? backgroundColor.hashCode() : 0);
		if (backgroundColor != null) n++;
		for (int i = 0; i < 4; i++) {
			h = 31 * h + (hasBorder(i) ? borders[i].hashCode() : 0);
			if (hasBorder(i)) n++;
		}
		h = 31 * h + (noWrap ? 1 : 0);
		if (noWrap) n++;
		hash = h;
		changeCount = n;
	}

	boolean isEmpty() {
		// True when rehash counted no property as set.
		return changeCount == 0;
	}

	boolean isBlock() {
		return true;
	}

	void writeCss(StringBuffer buf) {
		// Index 0 and values past the end of ALIGN_NAMES write no text-align.
		if (textAlign > 0 && textAlign < HtmlConstants.ALIGN_NAMES.length)
			buf.append("text-align: ").append(HtmlConstants.ALIGN_NAMES[textAlign]).append("; ");
		if (lineHeight > 0f) {
			buf.append("line-height: ");
			writer.appendLength(buf, lineHeight);
			buf.append("; ");
		}
		if (textIndent != 0f) {
			buf.append("text-indent: ");
			writer.appendLength(buf, textIndent);
			buf.append("; ");
		}
		margin.appendTo(buf, writer);
		padding.appendTo(buf, writer);
		if (backgroundColor != null)
			buf.append("background-color: ").append(CssWriter.colorToCss(backgroundColor)).append("; ");
		for (int i = 0; i < 4; i++) {
			if (hasBorder(i))
				borders[i].appendTo(buf, BORDER_SIDES[i]);
		}
		if (noWrap)
			buf.append("white-space: nowrap; ");
	}

	public int hashCode() {
		return hash;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CellStyle))
			return false;
		CellStyle other = (CellStyle) o;
		// The cached hash is compared first, so most unequal styles are rejected before the fields
		// are checked.
		if (hash != other.hash || textAlign != other.textAlign || lineHeight != other.lineHeight
				|| textIndent != other.textIndent || !margin.equals(other.margin)
				|| !padding.equals(other.padding)
				|| !ArrayUtil.equal(backgroundColor, other.backgroundColor)
				|| noWrap != other.noWrap)
			return false;
		for (int i = 0; i < 4; i++) {
			// Border data is compared only for sides that are set, so entries left on unset sides
			// do not affect equality.
			if (hasBorder(i) != other.hasBorder(i) || (hasBorder(i) && !borders[i].equals(other.borders[i])))
				return false;
		}
		return true;
	}

	public String toString() {
		// Produces the same declarations as writeCss, so it also needs a bound writer.
		StringBuffer buf = new StringBuffer();
		writeCss(buf);
		return buf.toString();
	}
}
