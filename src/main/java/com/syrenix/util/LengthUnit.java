package com.syrenix.util;

/**
 * The length unit of a template (points, inches, millimetres or twips) together with the
 * screen resolution (dots per inch) used to show lengths in the editor. Lengths are stored in
 * the unit; points are the common measure between units.
 */
public class LengthUnit {

	/** Unit codes, as stored in the template (doc.lengthUnits). */
	public static final int[] unitValues = {0, 1, 2, 3};
	public static final String[] unitNames = {"points", "inches", "millimeters", "twips"};
	public static final Integer defaultUnit = Integer.valueOf(0);

	/** Points per unit, by unit code. */
	private static final float[] POINTS_PER_UNIT = {1f, 72f, 72f / 25.4f, 0.05f};
	/** Shown decimals, by unit code. */
	private static final int[] DECIMALS = {1, 2, 1, 0};
	private static final String[] SYMBOLS = {"pt", "in", "mm", "twips"};

	private int unit;
	private int dpi = 96;

	public LengthUnit(int unit) {
		setUnit(unit);
	}

	public int getUnit() {
		return unit;
	}

	/**
	 * An unknown code gives points.
	 */
	public void setUnit(int unit) {
		this.unit = unit >= 0 && unit < POINTS_PER_UNIT.length ? unit : 0;
	}

	/**
	 * The screen resolution in dots per inch.
	 */
	public int getValue() {
		return dpi;
	}

	public int getDpi() { return getValue(); }
	public int getVersion() { return getValue(); }

	/**
	 * Sets the screen resolution; values below 1 keep the current one.
	 */
	public void setValue(int dpi) {
		if (dpi > 0)
			this.dpi = dpi;
	}

	public float toPoints(float value) {
		return value * POINTS_PER_UNIT[unit];
	}

	public float fromPoints(float points) {
		return points / POINTS_PER_UNIT[unit];
	}

	public float convert(float points) { return fromPoints(points); }

	/**
	 * Rounds a value to the precision of the unit (0.1 pt, 0.01 in, 0.1 mm, 1 twip).
	 */
	public float roundValue(float value) {
		float f = (float) Math.pow(10, DECIMALS[unit]);
		return Math.round(value * f) / f;
	}

	/**
	 * A length in the unit as whole screen pixels.
	 */
	public int toInchesInt(float value) {
		return Math.round(toPoints(value) * dpi / 72f);
	}

	/**
	 * Screen pixels as a length in the unit.
	 */
	public float fromScreenPixels(int pixels) {
		return fromPoints(pixels * 72f / dpi);
	}

	/**
	 * The value with the unit's precision and symbol, e.g. "0.75 in".
	 */
	public String formatValue(float value) {
		String s = Float.toString(roundValue(value));
		if (s.endsWith(".0"))
			s = s.substring(0, s.length() - 2);
		return s + " " + SYMBOLS[unit];
	}

	/**
	 * The unit symbol.
	 */
	public String toString() {
		return SYMBOLS[unit];
	}

	public static float inchesToPoints(float inches) {
		return inches * 72f;
	}

	public static int pointsToTwips(float points) {
		return Math.round(points * 20f);
	}

	/**
	 * Image pixels (96 per inch) in millimetres.
	 */
	public static float toUnits(int pixels) {
		return pixels * 25.4f / 96f;
	}
}
