/*
 * Holds one set of font properties and renders them as CSS declarations. readFrom fills every
 * field from a PropertyReader and mixes each set property's id and value into an int key stored in
 * the order field, starting from 31-based multiplication. updateHash rebuilds the same key from
 * the fields as they stand, so it must follow any direct change to them; setFontSize and clear
 * reset fields first. equals checks the key before the fields, matches treats unset fields as
 * wildcards, and appendCss and toString write only the properties that are set. A null Boolean or
 * Color, a null family or a font size of 0 means "not set".
 */
package com.syrenix.html;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.model.PropertyReader;

import java.awt.Color;

final class FontStyle extends Placeable {

    /**
     * Null when the reader has no family; appendCss then writes no font-family.
     */
    String          fontFamily;
    /**
     * In points when inPoints is true, otherwise a percentage of the base font size; 0 means no
     * size, and readFrom turns exactly 100% into 0.
     */
    int             fontSize;
    /**
     * The raw size read from the reader, before scaling or rounding into fontSize.
     */
    float           fontSizeValue;
    /**
     * Three states: null is unset, and TRUE or FALSE write italic or normal.
     */
    private Boolean italic;
    private Boolean bold;
    private Boolean underline;
    private Boolean lineThrough;
    private Color   color;
    private Color   backgroundColor;
    /**
     * When true, every declaration appendCss writes ends in " !important; " instead of "; ".
     */
    private boolean important;
    /**
     * Picks the unit that appendCss writes after fontSize: "pt" when true, "%" when false.
     */
    private boolean inPoints;

    /**
     * The unit mode is copied once from the generator's fixedFontSizes, so a later change to that
     * setting does not affect this instance.
     */
    FontStyle(HtmlGenerator context) {
        this.inPoints = context.fixedFontSizes;
    }

    @Override
    void layout(StylesheetWriter stylesheetWriter) {
        // If the writer's styleKeys field still points at this object, it gets a fresh FontStyle,
        // so later writes through styleKeys no longer change this one.
        if (stylesheetWriter.styleKeys == this) {
            stylesheetWriter.styleKeys = new FontStyle(stylesheetWriter.context);
        }
    }

    // The style key combines the id of every property that is set with its value.
    void readFrom(LayoutMetrics metrics, PropertyReader reader, boolean important) {
        // Only set properties are mixed in, so a style with nothing set keeps a key of 0.
        int styleKey = 0;

        if (reader.hasValue(34603009)) {
            this.fontFamily = reader.getString(34603009);
            styleKey = styleKey * 31 + 34603009;
            styleKey = styleKey * 31 + fontFamily.hashCode();
        }
        else {
            this.fontFamily = null;
        }

        if (reader.hasValue(34668545)) {
            this.fontSizeValue = reader.getFloat(34668545);
            if (inPoints) {
                // Example: value 12 with fontScale 1.0 gives round(12.0) = 12, written as 12pt.
                this.fontSize = ArrayUtil.round(fontSizeValue * metrics.fontScale);
            }
            else {
                // Example: value 12 with baseFontSize 10 gives round(120.0) = 120, written as
                // 120%.
                this.fontSize = ArrayUtil.round(fontSizeValue * 100f / metrics.baseFontSize);
                if (fontSize == 100) {
                    // A size equal to the base size (value 10 with base 10 gives 100) is dropped,
                    // so it adds no CSS and leaves the key unchanged.
                    fontSize = 0;
                }
            }

            if (fontSize != 0) {
                styleKey = styleKey * 31 + 34668544;
                styleKey = styleKey * 31 + fontSize;
            }
        }
        else {
            // Every branch resets its field when the property is missing, so a reused instance
            // keeps nothing from an earlier read.
            this.fontSizeValue = 0;
            this.fontSize = 0;
        }

        if (reader.hasValue(34734082)) {
            // The stored value must be a Boolean, or the cast throws ClassCastException.
            this.italic = (Boolean) reader.getValue(34734082);
            styleKey = styleKey * 31 + 34734082;
            styleKey = styleKey * 31 + italic.hashCode();
        }
        else {
            this.italic = null;
        }

        if (reader.hasValue(34734081)) {
            this.bold = (Boolean) reader.getValue(34734081);
            styleKey = styleKey * 31 + 34734081;
            styleKey = styleKey * 31 + bold.hashCode();
        }
        else {
            this.bold = null;
        }

        if (reader.hasValue(35651585)) {
            this.underline = (Boolean) reader.getValue(35651585);
            styleKey = styleKey * 31 + 35651585;
            styleKey = styleKey * 31 + underline.hashCode();
        }
        else {
            this.underline = null;
        }

        if (reader.hasValue(35651586)) {
            this.lineThrough = (Boolean) reader.getValue(35651586);
            styleKey = styleKey * 31 + 35651586;
            styleKey = styleKey * 31 + lineThrough.hashCode();
        }
        else {
            this.lineThrough = null;
        }

        if (reader.hasValue(36700161)) {
            this.color = reader.getColor(36700161);
            styleKey = styleKey * 31 + 36700161;
            styleKey = styleKey * 31 + color.hashCode();
        }
        else {
            this.color = null;
        }

        // The background color is taken only when the boolean property checked first is true and a
        // color is present; otherwise it is null.
        if (reader.getBoolean(36700162)
                && reader.hasValue(36700163)) {
            this.backgroundColor = reader.getColor(36700163);
            styleKey = styleKey * 31 + 36700163;
            styleKey = styleKey * 31 + backgroundColor.hashCode();
        }
        else {
            this.backgroundColor = null;
        }

        this.important = important;
        // The important flag is mixed in only when some property is set, so an empty style keeps
        // key 0 whether or not it is important.
        if (styleKey != 0) {
            styleKey = styleKey * 31 + (important ? Boolean.TRUE : Boolean.FALSE).hashCode();
        }
        this.order = styleKey;
    }

    /**
     * clear() runs first, so the result carries only this size; with a size of 0 the key stays at
     * the 0 that clear() left.
     */
    void setFontSize(int fontSize) {
        clear();
        this.fontSize = fontSize;
        if (fontSize != 0) {
            updateHash();
        }
    }

    /**
     * Uses the same ids and the same order as readFrom, so a style built by hand gets the key a
     * read would give; a change to one method must be made in the other. The background color is
     * mixed in whenever it is non-null, with no flag check.
     */
    public void updateHash() {
        int styleKey = 0;

        if (fontFamily != null) {
            styleKey = styleKey * 31 + 34603009;
            styleKey = styleKey * 31 + fontFamily.hashCode();
        }
        if (fontSize != 0) {
            styleKey = styleKey * 31 + 34668544;
            styleKey = styleKey * 31 + fontSize;
        }

        if (italic != null) {
            styleKey = styleKey * 31 + 34734082;
            styleKey = styleKey * 31 + italic.hashCode();
        }
        if (bold != null) {
            styleKey = styleKey * 31 + 34734081;
            styleKey = styleKey * 31 + bold.hashCode();
        }
        if (underline != null) {
            styleKey = styleKey * 31 + 35651585;
            styleKey = styleKey * 31 + underline.hashCode();
        }
        if (lineThrough != null) {
            styleKey = styleKey * 31 + 35651586;
            styleKey = styleKey * 31 + lineThrough.hashCode();
        }

        if (color != null) {
            styleKey = styleKey * 31 + 36700161;
            styleKey = styleKey * 31 + color.hashCode();
        }
        if (backgroundColor != null) {
            styleKey = styleKey * 31 + 36700163;
            styleKey = styleKey * 31 + backgroundColor.hashCode();
        }

        if (styleKey != 0) {
            styleKey = styleKey * 31 + (important ? Boolean.TRUE : Boolean.FALSE).hashCode();
        }
        this.order = styleKey;
    }

    /**
     * Also resets important and the key, but keeps inPoints.
     */
    void clear() {
        fontFamily = null;
        fontSize = 0;
        fontSizeValue = 0f;

        italic = null;
        bold = null;
        underline = null;
        lineThrough = null;

        color = null;
        backgroundColor = null;

        important = false;
        order = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FontStyle)) {
            return false;
        }

        FontStyle o = (FontStyle) obj;
        return order == o.order
                && ArrayUtil.equal(fontFamily, o.fontFamily)
                && fontSize == o.fontSize
                && italic == o.italic && bold == o.bold && underline == o.underline
                && lineThrough == o.lineThrough && ArrayUtil.equal(color, o.color)
                && ArrayUtil.equal(backgroundColor, o.backgroundColor)
                && important == o.important;
    }

    /**
     * Ignores important and fontSizeValue, so an important style with nothing set still counts as
     * empty.
     */
    boolean isEmpty() {
        return order == 0 && fontFamily == null && fontSize == 0 && italic == null && bold == null
                && underline == null && lineThrough == null && color == null
                && backgroundColor == null;
    }

    /**
     * Treats this object as a pattern: each unset field matches anything. Example: a style with
     * only bold TRUE matches any style whose bold is TRUE, whatever its other fields hold.
     */
    boolean matches(FontStyle fontStyle) {
        return (fontFamily == null || fontFamily.equals(fontStyle.fontFamily))
                && (fontSize == 0 || fontSize == fontStyle.fontSize)
                && (italic == null || italic == fontStyle.italic)
                && (bold == null || bold == fontStyle.bold)
                && (underline == null || underline == fontStyle.underline)
                && (lineThrough == null || lineThrough == fontStyle.lineThrough)
                && (color == null || ArrayUtil.equal(color, fontStyle.color))
                && (backgroundColor == null || ArrayUtil.equal(backgroundColor, fontStyle.backgroundColor));
    }

    boolean equalsIgnoringImportant(FontStyle fontStyle) {
        // Like equals but skips the key and the important flag.
        return ArrayUtil.equal(fontFamily, fontStyle.fontFamily)
                && fontSize == fontStyle.fontSize
                && italic == fontStyle.italic && bold == fontStyle.bold
                && underline == fontStyle.underline && lineThrough == fontStyle.lineThrough
                && ArrayUtil.equal(color, fontStyle.color)
                && ArrayUtil.equal(backgroundColor, fontStyle.backgroundColor);
    }

    void appendCss(StringBuffer buffer) {
        // Each declaration is followed by this ending, which carries the important flag.
        String cssEnd = important ? " !important; " : "; ";

        if (fontFamily != null) {
            buffer.append("font-family: \"");
            buffer.append(fontFamily).append('"');

            String family = fontFamily.toLowerCase();
            // The lowercased family is checked against the monospace list, then sans-serif, then
            // serif; the first hit adds one generic family as a fallback after the quoted name.
            if (Messages.contains(family, MONOSPACE_FONTS)) {
                buffer.append(", ").append(MONOSPACE);
            }
            else if (Messages.contains(family, SANS_SERIF_FONTS)) {
                buffer.append(", ").append(SANS_SERIF);
            }
            else if (Messages.contains(family, SERIF_FONTS)) {
                buffer.append(", ").append(SERIF);
            }
            buffer.append(cssEnd);
        }

        // Only positive sizes are written. Example: 120 in percent mode gives "font-size: 120%; ".
        if (fontSize > 0) {
            buffer.append("font-size: ");
            buffer.append(String.valueOf(fontSize));
            buffer.append(inPoints ? "pt" : "%");
            buffer.append(cssEnd);
        }

        if (italic != null) {
            buffer.append("font-style: ");
            buffer.append(italic == Boolean.TRUE ? "italic" : "normal");
            buffer.append(cssEnd);
        }
        if (bold != null) {
            buffer.append("font-weight: ");
            buffer.append(bold == Boolean.TRUE ? "bold" : "normal");
            buffer.append(cssEnd);
        }
        // Underline and line-through share one text-decoration declaration. Example: underline
        // TRUE and lineThrough FALSE give "text-decoration: underline; ", and both FALSE give
        // "text-decoration: none; ".
        if (underline != null || lineThrough != null) {
            buffer.append("text-decoration:");
            boolean ul = underline == Boolean.TRUE;
            boolean lt = lineThrough == Boolean.TRUE;
            if (!ul && !lt) {
                buffer.append(' ').append("none");
            }
            else {
                if (ul) {
                    buffer.append(' ').append("underline");
                }
                if (lt) {
                    buffer.append(' ').append("line-through");
                }
            }
            buffer.append(cssEnd);
        }
        if (color != null) {
            buffer.append("color: ");
            buffer.append(HtmlGenerator.colorToHtml(color));
            buffer.append(cssEnd);
        }
        if (backgroundColor != null) {
            buffer.append("background-color: ");
            buffer.append(HtmlGenerator.colorToHtml(backgroundColor));
            buffer.append(cssEnd);
        }
    }

    private final static String   MONOSPACE            = "monospace";
    private final static String   SANS_SERIF           = "sans-serif";
    private final static String   SERIF                = "serif";
    /**
     * Lowercase names, because appendCss lowercases the family before it checks these lists.
     */
    private final static String[] MONOSPACE_FONTS      = { "courier", "monospace" };
    private final static String[] SANS_SERIF_FONTS     = { "arial", "helvetica", "verdana",
            "sans-serif", "sansserif" };
    private final static String[] SERIF_FONTS          = { "times", "serif" };

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendCss(buffer);
        int length = buffer.length();
        // Removes the last two characters, the "; " that ends the final declaration. Example: a
        // style with only bold TRUE gives "font-weight: bold".
        return length > 0 ? buffer.substring(0, length - 2) : "";
    }
}
