/*
 * Tracks the character formatting already written to an RTF stream and appends only the control
 * words needed to reach the formatting in a TypedValueScope. appendChanges is the incremental path
 * and updates the fields as it writes; appendFullStyle and appendStyleFlags are stateless and
 * write a scope's attributes in full. Subscript and superscript open a brace group, and the state
 * in effect before the group is kept in scriptSaved so it can be restored when the group closes.
 * getMetrics turns the tracked font, style and size into AWT FontMetrics through a cache shared on
 * the generator.
 */
package com.syrenix.rtf;

import com.syrenix.model.TypedValueScope;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.HashMap;

final class CharFormat {

	RtfGenerator document;

	private int charStyleIndex = 10;

	private String fontName = null;

	private String fontId = null;

	float fontSize = 0.0F;

	private boolean italic = false;

	private boolean bold = false;

	private boolean underline = false;

	private boolean strike = false;

	private String colorCode = null;

	private String shadingCode = null;

	private String borderCode = null;

	private int scriptMode = 0;

	// state in effect when the open script group began, restored when that group closes
	private CharFormat scriptSaved = null;

	private FontKey cachedMetrics = null;

	CharFormat(RtfGenerator document) {
		this.document = document;
	}

	// closes an open script group and resets the state to defaults
	void closeAndReset(StringBuffer sb) {
		// Only script mode opens a group, so a brace is closed only then; scriptSaved is left as
		// it is.
		if (scriptMode != 0) {
			sb.append('}');
		}
		charStyleIndex = 10;
		fontName = null;
		fontId = null;
		fontSize = 0.0F;
		italic = false;
		bold = false;
		underline = false;
		strike = false;
		colorCode = null;
		shadingCode = null;
		borderCode = null;
		scriptMode = 0;
	}

	void copyFrom(CharFormat src) {
		charStyleIndex = src.charStyleIndex;
		fontName = src.fontName;
		fontId = src.fontId;
		fontSize = src.fontSize;
		italic = src.italic;
		bold = src.bold;
		underline = src.underline;
		strike = src.strike;
		colorCode = src.colorCode;
		shadingCode = src.shadingCode;
		borderCode = src.borderCode;
		scriptMode = src.scriptMode;
		// The saved state is shared by reference, not copied.
		scriptSaved = src.scriptSaved;
	}

	// appends only the RTF codes that differ from current state, updating fields

	void appendChanges(StringBuffer sb, TypedValueScope stack, boolean emitTrailingSpace) {
		int newScriptMode = stack.getInt(35651587);
		if (newScriptMode != scriptMode) {
			// The group is closed before any other code is written, because codes written inside
			// it would be undone by the closing brace; the restored fields then match what a
			// reader has after the brace, so the comparisons below are against that state.
			if (scriptMode != 0) {
				sb.append('}');
				copyFrom(scriptSaved);
			}
		}

		// Used at the end to tell whether any control word was appended, so a delimiting space can
		// follow it.
		int startLen = sb.length();
		if (document.rtfOptions.includeCharStyles) {
			SortableBlock buf = (SortableBlock) stack
					.getValueById(16777216);
			// Index 10 is used both for a missing style and for the default style.
			int styleIndex = (buf == null || buf.isDefaultStyle()) ? 10 : document
					.getStyleNumber(buf);
			if (charStyleIndex != styleIndex) {
				sb.append("\\cs").append(String.valueOf(styleIndex));
				charStyleIndex = styleIndex;
			}
		}

		if (stack.isVisibleId(34603009)) {
			fontId = stack.getString(34603009);
			String fn = document.getFontCommand(fontId);
			if (!fn.equals(fontName)) {
				sb.append(fn);
				fontName = fn;
			}
		} else if (fontName != null) {
			fontId = null;
			String fn = document.getDefaultFontCommand();
			if (!fn.equals(fontName)) {
				sb.append(fn);
				fontName = fn;
			}
		}

		float fs = stack.getFloat(34668545);
		// RTF sizes are in half-points: 10.5 gives \fs21, and 11.3 gives 22.6 truncated to \fs22;
		// a missing or zero size leaves the previous size in effect.
		if (fs > 0.0F && fontSize != fs) {
			sb.append("\\fs").append(String.valueOf((int) (fs * 2.0F)));
			fontSize = fs;
		}

		boolean bit = stack.getBoolean(34734082);
		if (italic != bit) {
			sb.append(bit ? "\\i" : "\\i0");
			italic = bit;
		}

		bit = stack.getBoolean(34734081);
		if (bold != bit) {
			sb.append(bit ? "\\b" : "\\b0");
			bold = bit;
		}

		bit = stack.getBoolean(35651585);
		if (underline != bit) {
			sb.append(bit ? "\\ul" : "\\ul0");
			underline = bit;
		}

		bit = stack.getBoolean(35651586);
		if (strike != bit) {
			sb.append(bit ? "\\strike" : "\\strike0");
			strike = bit;
		}

		// Once a colour code has been written, every later call computes one from the scope even
		// when the colour is not visible there.
		if (stack.isVisibleId(36700161) || colorCode != null) {
			Color fg = stack.getColor(36700161);
			String cc = "\\cf" + document.getColorIndex(fg);
			if (!cc.equals(colorCode)) {
				sb.append(cc);
				colorCode = cc;
			}
		}

		if (stack.isVisibleId(36700163) || shadingCode != null) {
			// The background colour is used only when the flag is true; otherwise a null colour is
			// passed to getColorIndex.
			Color bg = stack.getBoolean(36700162) ? stack.getColor(36700163) : null;
			String sc = "\\chcbpat" + document.getColorIndex(bg);
			if (!sc.equals(shadingCode)) {
				sb.append(sc);
				shadingCode = sc;
			}
		}

		if (stack.getInt(37748737) != 0) {
			// NodeState.SHARED is a single shared instance, so init and toRtf must run back to
			// back.
			NodeState.SHARED.init(document, stack, 37748736);
			String bc = NodeState.SHARED.toRtf("\\chbrdr");
			if (!bc.equals(borderCode)) {
				sb.append(bc);
				borderCode = bc;
			}
		} else if (borderCode != null) {
			// The border-off code is written once, and only after some border was written.
			String nb = "\\chbrdr\\brdrnone";
			if (!nb.equals(borderCode)) {
				sb.append(nb);
				borderCode = nb;
			}
		}

		if (newScriptMode != scriptMode) {
			// The snapshot is taken after all other codes are written and before the group opens,
			// so it holds the state to restore when the group closes.
			scriptSaved = new CharFormat(document);
			scriptSaved.copyFrom(this);
			switch (newScriptMode) {
			case 1:
				sb.append('{').append("\\sub");
				break;
			case 2:
				sb.append('{').append("\\super");
				break;
			}
			scriptMode = newScriptMode;
		}

		// Writes the space only when something was appended, so plain text after no changes gets
		// no extra space.
		if (emitTrailingSpace && startLen < sb.length()) {
			sb.append(' ');
		}
	}

	// appends RTF codes for each attribute explicitly set in the given set

	static void appendFullStyle(StringBuffer sb, RtfGenerator gen,
			TypedValueScope st) {
		if (st.isVisibleId(34603009)) {
			sb.append(gen.getFontCommand(st.getString(34603009)));
		}
		if (st.isVisibleId(34668545)) {
			float sz = st.getFloat(34668545);
			if (sz > 0.0F) {
				sb.append("\\fs").append(String.valueOf((int) (sz * 2.0F)));
			}
		}
		if (st.isVisibleId(34734082)) {
			sb.append(st.getBoolean(34734082) ? "\\i" : "\\i0");
		}
		if (st.isVisibleId(34734081)) {
			sb.append(st.getBoolean(34734081) ? "\\b" : "\\b0");
		}
		if (st.isVisibleId(35651585)) {
			sb.append(st.getBoolean(35651585) ? "\\ul" : "\\ul0");
		}
		if (st.isVisibleId(35651586)) {
			sb.append(st.getBoolean(35651586) ? "\\strike"
					: "\\strike0");
		}
		if (st.isVisibleId(36700161)) {
			Color fg = st.getColor(36700161);
			sb.append("\\cf").append(gen.getColorIndex(fg));
		}
		if (st.isVisibleId(36700162)) {
			Color bg = st.getBoolean(36700162) ? st.getColor(36700163) : null;
			sb.append("\\chcbpat").append(gen.getColorIndex(bg));
		}
		if (st.isVisibleId(37748737)) {
			NodeState.SHARED.init(gen, st, 37748736);
			sb.append(NodeState.SHARED.toRtf("\\chbrdr"));
		}
		if (st.isVisibleId(35651587)) {
			switch (st.getInt(35651587)) {
			case 1:
				sb.append("\\sub");
				break;
			case 2:
				sb.append("\\super");
				break;
			}
		}
	}

	// appends style-sheet codes; font, underline and strike only in mode 1

	static void appendStyleFlags(StringBuffer sb, RtfGenerator gen,
			TypedValueScope st, int mode) {
		if (gen.rtfOptions.includeCharStyles) {
			SortableBlock buf = (SortableBlock) st
					.getValueById(16777216);
			if (buf != null && !buf.isDefaultStyle()) {
				sb.append("\\cs").append(String.valueOf(gen.getStyleNumber(buf)));
			}
		}
		if (mode == 1 && st.isVisibleId(34603009)) {
			sb.append(gen.getFontCommand(st.getString(34603009)));
		}
		if (st.isVisibleId(34668545)) {
			float sz = st.getFloat(34668545);
			if (sz > 0.0F) {
				sb.append("\\fs").append(String.valueOf((int) (sz * 2.0F)));
			}
		}
		if (st.getBoolean(34734082)) {
			sb.append("\\i");
		}
		if (st.getBoolean(34734081)) {
			sb.append("\\b");
		}
		if (mode == 1 && st.getBoolean(35651585)) {
			sb.append("\\ul");
		}
		if (mode == 1 && st.getBoolean(35651586)) {
			sb.append("\\strike");
		}
		if (st.isVisibleId(36700161)) {
			Color fg = st.getColor(36700161);
			sb.append("\\cf").append(gen.getColorIndex(fg));
		}
		if (st.isVisibleId(36700162)) {
			Color bg = st.getBoolean(36700162) ? st.getColor(36700163) : null;
			sb.append("\\chcbpat").append(gen.getColorIndex(bg));
		}
	}

	FontMetrics getMetrics() {
		if (fontId == null) {
			fontId = document.fontTable.getDefaultFont().fontName;
		}
		// Bits follow java.awt.Font, where bold is 1 and italic is 2, so bold italic is 3.
		int style = 0;
		if (italic) {
			style |= 2;
		}
		if (bold) {
			style |= 1;
		}
		FontKey key = FontKey.EMPTY;
		// The shared EMPTY key is reused as a lookup probe and cloned before it is stored, so a
		// later set call cannot change a key held by the map.
		key.set(fontId, style, (int) fontSize);
		// The last key is kept, so repeated calls with the same font skip the map lookup.
		if (cachedMetrics == null || !cachedMetrics.equals(key)) {
			HashMap cache = document.nameMap;
			cachedMetrics = (FontKey) cache.get(key);
			if (cachedMetrics == null) {
				cachedMetrics = (FontKey) key.clone();
				cache.put(cachedMetrics, cachedMetrics);
			}
		}
		return cachedMetrics.measure(document);
	}

	private static class FontKey implements Cloneable {

		static FontKey EMPTY = new FontKey();

		/**
		 * A one-pixel image used only to obtain a Graphics for font measurement.
		 */
		private static BufferedImage scratchImage = new BufferedImage(1, 1, 1);

		private String fontName;

		private int fontStyle;

		private int fontPointSize;

		private int hash;

		private FontMetrics metrics;

		private boolean measured = false;

		void set(String name, int style, int size) {
			fontName = name;
			fontStyle = style;
			fontPointSize = size;
			// The hash is computed once here; clone copies it instead of recomputing.
			hash = 31 * (31 * name.hashCode() + style) + size;
		}

		@Override
		public Object clone() {
			FontKey cp = new FontKey();
			cp.fontName = fontName;
			cp.fontStyle = fontStyle;
			cp.fontPointSize = fontPointSize;
			cp.hash = hash;
			return cp;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof FontKey)) {
				return false;
			}
			FontKey other = (FontKey) obj;
			return other.fontName == fontName
					&& other.fontStyle == fontStyle
					&& other.fontPointSize == fontPointSize;
		}

		@Override
		public int hashCode() {
			return hash;
		}

		FontMetrics measure(RtfGenerator gen) {
			// Measures once per key; if the font is not available the result stays null and
			// measured stops further attempts.
			if (!measured) {
				if (gen.getFontRegistry().isAvailable(fontName)) {
					Font font = new Font(fontName, fontStyle,
							fontPointSize);
					metrics = scratchImage.getGraphics()
							.getFontMetrics(font);
				}
				measured = true;
			}
			return metrics;
		}

	}

}
