/*
 * Turns character properties read from a PropertyReader into RTF control words. An instance
 * remembers the last written style index, font, size, style flags, colors, border and
 * sub/superscript state. appendChanges writes only the control words whose values differ from that
 * memory. It opens a brace group for sub/superscript and, when that group closes, restores the
 * state remembered from before it opened. The two static helpers write properties with no memory
 * at all, and getFontMetrics2 measures the remembered font through a map kept on
 * RtfDocumentContext, keyed by family, style and integer size.
 */
package com.syrenix.rtf.writer;

import com.syrenix.model.PropertyReader;
import com.syrenix.rtf.expression.CharStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.HashMap;

final class RtfCharFormat {
    /**
     * Source of font, color and style indexes and of generator options; it is shared with the
     * scriptSaved copies this class creates.
     */
    RtfDocumentContext writer;

    // index of the character style, 10 by default
    private int charStyleIndex = 10;

    // last written font control and the font id it was made from
    private String fontName = null;
    private String fontId = null;
    /**
     * Last size written; 0 means none has been written yet, so the first positive size is always
     * emitted.
     */
    float fontSize = 0;

    // bold, underline and other attributes
    private boolean italic = false, bold = false, underline = false, strike = false;
    private String colorCode = null, shadingCode = null, borderCode = null;
    /**
     * 0 outside sub/superscript; 1 and 2 mean an open {\sub or {\super group has been written and
     * still needs its closing brace.
     */
    private int scriptState = 0;
    // state in effect when the open script group began, restored when that group closes
    private RtfCharFormat scriptSaved = null;

    /**
     * Key of the metrics last returned, kept so the map lookup is skipped while font, style and
     * size stay the same.
     */
    private FontMetricsKey cachedMetrics = null;

    RtfCharFormat(RtfDocumentContext writer) {
        this.writer = writer;
    }

    /**
     * Forgets all remembered formatting so the next appendChanges rewrites every value; an open
     * script group is closed first because RTF braces must balance. scriptSaved is left as is, but
     * with scriptState 0 it is not read again until a new group saves a fresh copy.
     */
    void reset(StringBuffer out) {
        if (scriptState != 0) {
            out.append('}');
        }
        fontName = fontId = null;
        charStyleIndex = 10;
        fontSize = 0;
        italic = bold = underline = strike = false;
        colorCode = shadingCode = borderCode = null;
        scriptState = 0;
    }

    /**
     * Copies every field except writer and cachedMetrics; used both to snapshot the state when a
     * script group opens and to restore it when that group closes.
     */
    void copyFrom(RtfCharFormat src) {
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
        scriptState = src.scriptState;
        scriptSaved = src.scriptSaved;
    }

    /**
     * Writes only the control words needed to move from the remembered state to the properties in
     * mp, updating the memory as it goes. With space true, a blank follows anything written after
     * the possible closing brace, so following text is not read as part of the last control word:
     * after "\b" the text "old" would otherwise merge into "\bold".
     */
    void appendChanges(StringBuffer out, PropertyReader mp, boolean space) {

        int script = mp.getInt(35651587);
        // A changed script value first closes the open group; RTF reverts formatting at the
        // closing brace, so the memory is restored from scriptSaved to match, otherwise later
        // diffs would skip control words the reader needs again. Any new group is opened only at
        // the end, after the other changes.
        if (script != scriptState) {
            if (scriptState != 0) {
                out.append('}');
                copyFrom(scriptSaved);
            }
        }
        // Measured after the closing brace, so a lone closing brace never triggers the trailing
        // blank.
        int outlen = out.length();

        if (writer.generator.includeCharStyles) {
            CharStyle style = (CharStyle) mp.getObject(16777216);
            // A missing or empty style maps to index 10, so leaving a styled run writes \cs10.
            int styleIndex = (style == null || style.isEmpty()) ? 10 : writer.getCharStyleIndex(style);
            if (charStyleIndex != styleIndex) {
                out.append("\\cs").append(String.valueOf(styleIndex));
                charStyleIndex = styleIndex;
            }
        }

        if (mp.hasValue(34603009)) {
            fontId = mp.getString(34603009);
            String fcode = writer.getFontControl(fontId);
            if (!fcode.equals(fontName)) {
                out.append(fcode);
                fontName = fcode;
            }
        } else if (fontName != null) {
            fontId = null;
            String fcode = writer.getDefaultFontControl();
            if (!fcode.equals(fontName)) {
                out.append(fcode);
                fontName = fcode;
            }
        }

        float fs = mp.getFloat(34668545);
        // RTF \fs counts half-points, so 11.5 becomes \fs23 and 10.25 becomes (int) 20.5, that is
        // \fs20. A size of 0 or less keeps the current size rather than resetting it.
        if (fs > 0 && this.fontSize != fs) {
            out.append("\\fs").append(String.valueOf((int) (fs * 2)));
            this.fontSize = fs;
        }
        boolean attr = mp.getBoolean(34734082);
        if (this.italic != attr) {
            out.append(attr ? "\\i" : "\\i0");
            this.italic = attr;
        }
        attr = mp.getBoolean(34734081);
        if (this.bold != attr) {
            out.append(attr ? "\\b" : "\\b0");
            this.bold = attr;
        }
        attr = mp.getBoolean(35651585);
        if (this.underline != attr) {
            out.append(attr ? "\\ul" : "\\ul0");
            this.underline = attr;
        }
        attr = mp.getBoolean(35651586);
        if (this.strike != attr) {
            out.append(attr ? "\\strike" : "\\strike0");
            this.strike = attr;
        }

        // Also entered once a color has been written, so a run without its own color still gets a
        // \cf derived from getColor's result instead of silently keeping the earlier color.
        if (mp.hasValue(36700161) || colorCode != null) {
            Color color = mp.getColor(36700161);
            String ccode = "\\cf" + writer.getColorIndex(color);

            if (!ccode.equals(colorCode)) {
                out.append(ccode);
                colorCode = ccode;
            }
        }
        if (mp.hasValue(36700163) || shadingCode != null) {
            // The shading color is used only when the flag property is true; otherwise the index
            // for null is written.
            Color color = mp.getBoolean(36700162) ? mp.getColor(36700163) : null;
            String ccode = "\\chcbpat" + writer.getColorIndex(color);
            if (!ccode.equals(shadingCode)) {
                out.append(ccode);
                shadingCode = ccode;
            }
        }

        // The border is rendered through the shared BorderWriter.instance, and the resulting
        // \chbrdr string is compared with the last one, so an unchanged border is not repeated.
        if (mp.getInt(37748737) != 0) {
            BorderWriter.instance.writeBorder(writer, 37748736, mp);
            String ccode = BorderWriter.instance.withPrefix("\\chbrdr");

            if (!ccode.equals(borderCode)) {
                out.append(ccode);
                borderCode = ccode;
            }
        } else if (borderCode != null) {
            String ccode = "\\chbrdr\\brdrnone";
            if (!ccode.equals(borderCode)) {
                out.append(ccode);
                borderCode = ccode;
            }
        }

        if (script != this.scriptState) {
            // The snapshot is taken after all other changes, so closing this group later restores
            // exactly the state in effect just before the opening brace.
            scriptSaved = new RtfCharFormat(writer);
            scriptSaved.copyFrom(this);
            switch (script) {
                case 1:
                    out.append('{').append("\\sub");
                    break;
                case 2:
                    out.append('{').append("\\super");
                    break;
                default:
                    break;
            }
            this.scriptState = script;
        }
        if (space && outlen < out.length()) {
            out.append(' '); // delimiter after control words
        }
    }

    /**
     * Writes every property that has a value in mp, with no memory of earlier output, so false
     * flags still write their off form, such as \i0. Sub/superscript is written as a bare \sub or
     * \super without a brace group, so its scope is whatever group the caller is writing.
     */
    static void appendCharProps(StringBuffer out, RtfDocumentContext writer, PropertyReader mp) {
        if (mp.hasValue(34603009)) {
            out.append(writer.getFontControl(mp.getString(34603009)));
        }
        if (mp.hasValue(34668545)) {
            float fs = mp.getFloat(34668545);
            if (fs > 0) {
                out.append("\\fs").append(String.valueOf((int) (fs * 2)));
            }
        }
        if (mp.hasValue(34734082)) {
            out.append(mp.getBoolean(34734082) ? "\\i" : "\\i0");
        }
        if (mp.hasValue(34734081)) {
            out.append(mp.getBoolean(34734081) ? "\\b" : "\\b0");
        }
        if (mp.hasValue(35651585)) {
            out.append(mp.getBoolean(35651585) ? "\\ul" : "\\ul0");
        }
        if (mp.hasValue(35651586)) {
            out.append(mp.getBoolean(35651586) ? "\\strike" : "\\strike0");
        }

        if (mp.hasValue(36700161)) {
            Color color = mp.getColor(36700161);
            out.append("\\cf").append(writer.getColorIndex(color));
        }
        if (mp.hasValue(36700162)) {
            Color color = mp.getBoolean(36700162) ? mp.getColor(36700163) : null;
            out.append("\\chcbpat").append(writer.getColorIndex(color));
        }

        if (mp.hasValue(37748737)) {
            BorderWriter.instance.writeBorder(writer, 37748736, mp);
            out.append(BorderWriter.instance.withPrefix("\\chbrdr"));
        }

        if (mp.hasValue(35651587)) {
            int script = mp.getInt(35651587);
            switch (script) {
                case 1:
                    out.append("\\sub");
                    break;
                case 2:
                    out.append("\\super");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes the character style reference and only the flags that are on, never \i0 or \b0. Font,
     * underline and strike are written only when type is 1; size, italic, bold and colors are
     * written for any type.
     */
    static void appendCharPropsWithStyle(StringBuffer out, RtfDocumentContext writer, PropertyReader mp, int type) {

        if (writer.generator.includeCharStyles) {
            CharStyle style = (CharStyle) mp.getObject(16777216);
            if (style != null && !style.isEmpty()) {
                out.append("\\cs").append(String.valueOf(writer.getCharStyleIndex(style)));
            }
        }
        if (type == 1 && mp.hasValue(34603009)) {
            out.append(writer.getFontControl(mp.getString(34603009)));
        }
        if (mp.hasValue(34668545)) {
            float fs = mp.getFloat(34668545);
            if (fs > 0) {
                out.append("\\fs").append(String.valueOf((int) (fs * 2)));
            }
        }
        if (mp.getBoolean(34734082)) {
            out.append("\\i");
        }
        if (mp.getBoolean(34734081)) {
            out.append("\\b");
        }
        if (type == 1 && mp.getBoolean(35651585)) {
            out.append("\\ul");
        }
        if (type == 1 && mp.getBoolean(35651586)) {
            out.append("\\strike");
        }

        if (mp.hasValue(36700161)) {
            Color color = mp.getColor(36700161);
            out.append("\\cf").append(writer.getColorIndex(color));
        }
        if (mp.hasValue(36700162)) {
            Color color = mp.getBoolean(36700162) ? mp.getColor(36700163) : null;
            out.append("\\chcbpat").append(writer.getColorIndex(color));
        }
    }

    FontMetrics getFontMetrics2() {
        // fontId is stored back, so later calls and the cache key use the default font's name
        // until appendChanges sets or clears it again.
        if (fontId == null) {
            fontId = writer.fontTable.getDefaultFont().fontName;
        }
        int style = 0;
        if (italic) {
            style |= Font.ITALIC;
        }
        if (bold) {
            style |= Font.BOLD;
        }
        // The shared key is reused for the lookup to avoid allocating, and only a miss stores a
        // clone, since SHARED is overwritten on every call. fontSize is truncated, so 10.5 and
        // 10.9 share the entry for size 10.
        FontMetricsKey key = FontMetricsKey.SHARED;
        key.setKey(fontId, style, (int) fontSize);
        if (cachedMetrics == null || !cachedMetrics.equals(key)) {
            // cache in RtfDocumentContext.fontMetricsCache
            HashMap fontCache = writer.fontMetricsCache;
            if ((cachedMetrics = (FontMetricsKey) fontCache.get(key)) == null) {
                cachedMetrics = (FontMetricsKey) key.clone();
                fontCache.put(cachedMetrics, cachedMetrics);
            }
        }
        // May return null when the font source lacks the family, as measureFont shows.
        return cachedMetrics.measureFont(writer);
    }

    // helper class for caching font metrics associated with RTF font control
    private static class FontMetricsKey implements Cloneable {
        /**
         * Mutable probe key shared by all RtfCharFormat instances; only its clones are put in the
         * cache.
         */
        static FontMetricsKey SHARED = new FontMetricsKey();

        /**
         * The 1x1 image serves only to obtain a Graphics for font measuring.
         */
        private static BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        private String fontFamily;
        private int fontStyle;
        private int fontSizePx;
        private int hash;
        private FontMetrics metrics;
        private boolean measured = false;

        void setKey(String family, int style, int size) {
            this.fontFamily = family;
            this.fontStyle = style;
            this.fontSizePx = size;
            // For example, family hash 7, style 1 and size 12 give 31*(31*7+1)+12 = 6770.
            hash = 31 * (31 * family.hashCode() + style) + size;
        }

        @Override
        public Object clone() {
            // Copies only the key fields; metrics and measured start fresh, so the stored entry
            // measures on first use.
            FontMetricsKey key = new FontMetricsKey();
            key.fontFamily = this.fontFamily;
            key.fontStyle = this.fontStyle;
            key.fontSizePx = this.fontSizePx;
            key.hash = this.hash;
            return key;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FontMetricsKey)) {
                return false;
            }
            FontMetricsKey k2 = (FontMetricsKey) obj;
            return k2.fontFamily == fontFamily && k2.fontStyle == fontStyle && k2.fontSizePx == fontSizePx;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        FontMetrics measureFont(RtfDocumentContext writer) {
            // Measures at most once per key, even when the font is unavailable: metrics then stays
            // null, and every later call returns null without asking the font source again.
            if (!measured) {
                if (writer.getFontSource().hasFont(fontFamily)) {
                    Font f = new Font(fontFamily, fontStyle, fontSizePx);
                    metrics = image.getGraphics().getFontMetrics(f);
                }
                measured = true;
            }
            return metrics;
        }
    }
}
