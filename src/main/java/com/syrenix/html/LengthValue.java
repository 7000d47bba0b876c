package com.syrenix.html;

import com.syrenix.model.TypedValueScope;

/**
 * Four side lengths (left, right, top, bottom) in template units, written as CSS margin or
 * padding. The shared instances are reloaded by every user before use.
 */
final class LengthValue {
	static final LengthValue shared = new LengthValue("margin");
	static final LengthValue ZERO = new LengthValue("margin");
	static final LengthValue DEFAULT = new LengthValue("padding");

	private final String property;

	float left;
	float right;
	float top;
	float bottom;

	/**
	 * HtmlConstants unit the lengths are written in: UNIT_PIXELS gives whole pixels, any other
	 * value the units of the CSS writer.
	 */
	private int unit;

	/**
	 * Font scale of the enclosing element; relative lengths are divided by it.
	 */
	private float scale = 1f;

	LengthValue(String property) {
		this.property = property;
	}

	void reset() {
		left = right = top = bottom = 0f;
		unit = HtmlConstants.UNIT_RELATIVE;
		scale = 1f;
	}

	/**
	 * Sets every side to the same length.
	 */
	void setValue(float value) {
		left = right = top = bottom = value;
	}

	/**
	 * Sets a vertical gap: the top side only.
	 */
	void setRawValue(float value) {
		top = value;
	}

	void setUnit(int unit) {
		this.unit = unit;
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * keys name the left, right, top and bottom attributes, in that order.
	 */
	void load(TypedValueScope source, int[] keys) {
		bindFrom(source, keys[0], keys[1], keys[2], keys[3]);
	}

	void bind(TypedValueScope source, int[] keys) {
		load(source, keys);
	}

	/**
	 * A key of 0 leaves that side at zero.
	 */
	void bindFrom(TypedValueScope source, int leftKey, int rightKey, int topKey, int bottomKey) {
		reset();
		left = (leftKey != 0) ? source.getFloat(leftKey) : 0f;
		right = (rightKey != 0) ? source.getFloat(rightKey) : 0f;
		top = (topKey != 0) ? source.getFloat(topKey) : 0f;
		bottom = (bottomKey != 0) ? source.getFloat(bottomKey) : 0f;
	}

	void clearLeft() {
		left = 0f;
	}

	void clearRight() {
		right = 0f;
	}

	boolean isEmpty() {
		return left == 0f && right == 0f && top == 0f && bottom == 0f;
	}

	void copyFrom(LengthValue other) {
		left = other.left;
		right = other.right;
		top = other.top;
		bottom = other.bottom;
		unit = other.unit;
		scale = other.scale;
	}

	private int countSet() {
		int n = 0;
		if (left != 0f) n++;
		if (right != 0f) n++;
		if (top != 0f) n++;
		if (bottom != 0f) n++;
		return n;
	}

	private void appendValue(StringBuffer buf, float value, CssWriter writer) {
		if (unit == HtmlConstants.UNIT_PIXELS) {
			int px = writer.toPixels(value);
			buf.append(String.valueOf(px));
			if (px != 0)
				buf.append("px");
		} else
			writer.appendLength(buf, writer.relativeUnits ? value / scale : value);
	}

	private void appendSide(StringBuffer buf, String side, float value, CssWriter writer) {
		if (value != 0f) {
			buf.append(property).append('-').append(side).append(": ");
			appendValue(buf, value, writer);
			buf.append("; ");
		}
	}

	/**
	 * One side set writes its long-hand property, more sides the shorthand in CSS order (top,
	 * right, bottom, left). Nothing is written when all sides are zero.
	 */
	void appendTo(StringBuffer buf, CssWriter writer) {
		switch (countSet()) {
			case 0:
				break;
			case 1:
				appendSide(buf, "left", left, writer);
				appendSide(buf, "right", right, writer);
				appendSide(buf, "top", top, writer);
				appendSide(buf, "bottom", bottom, writer);
				break;
			default:
				buf.append(property).append(": ");
				if (left == right && left == top && left == bottom) {
					appendValue(buf, left, writer);
				} else {
					appendValue(buf, top, writer);
					buf.append(' ');
					appendValue(buf, right, writer);
					buf.append(' ');
					appendValue(buf, bottom, writer);
					buf.append(' ');
					appendValue(buf, left, writer);
				}
				buf.append("; ");
		}
	}

	public int hashCode() {
		int h = Float.floatToIntBits(left);
		h = 31 * h + Float.floatToIntBits(right);
		h = 31 * h + Float.floatToIntBits(top);
		h = 31 * h + Float.floatToIntBits(bottom);
		return 31 * (31 * h + unit) + Float.floatToIntBits(scale);
	}

	public boolean equals(Object o) {
		if (!(o instanceof LengthValue))
			return false;
		LengthValue other = (LengthValue) o;
		return left == other.left && right == other.right && top == other.top
				&& bottom == other.bottom && unit == other.unit && scale == other.scale
				&& property.equals(other.property);
	}
}
