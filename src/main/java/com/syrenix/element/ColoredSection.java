/*
 * Describes a horizontal-rule section. Its format exposes a column count, a ratio and a color, and
 * its attribute object makes the color fall back to gray when no value is set. The copy
 * constructor and copy() rebuild the same kind of section, and createAttributes plugs the custom
 * attribute class into StyledElement.
 */
package com.syrenix.element;

import com.syrenix.util.ArrayUtil;

import java.awt.Color;

/**
 * Section with column count, ratio and color settings.
 */
public class ColoredSection extends StyledElement {

    public ColoredSection() {
        super();

        // New instances set flag 32 and store the value 1 on property 67108867. The copy
        // constructor skips this step and takes its state from the source instead.
        TemplateProperty fe = (TemplateProperty) format.getItemById(67108867);
        fe.setFlag(32, true);
        fe.setValue(ArrayUtil.toInteger(1));
    }

    private ColoredSection(ColoredSection from) {
        super(from);
    }

    public int getColumns() {
        return format.getInt(268435457);
    }

    public float getRatio() {
        return format.getFloat(268435458);
    }

    public Color getColor() {
        return format.getColor(268435459);
    }

    public int getKind() {
        return KIND_HORIZONTAL_RULE;
    }

    public BaseElement copy() {
        return new ColoredSection(this);
    }

    public int[] allowedTypes(int tableLevel) {
        // The table level is ignored, so every placement allows the same types.
        return Constants.COLOR_TYPES;
    }

    protected FormulaControl createAttributes() {
        return new ColoredSectionAttributes(this);
    }

    private static final class ColoredSectionAttributes extends StyledElement.ElementAttributes {
        public ColoredSectionAttributes(ColoredSection owner) {
            super(owner);
        }

        protected ColoredSectionAttributes(ColoredSection owner, ColoredSectionAttributes from) {
            super(owner, from);
        }

        public Object copy(TemplateContext context) {
            return new ColoredSectionAttributes((ColoredSection) context, this);
        }

        /**
         * [overriden].
         */
        public boolean isParentVisible(int id) {
            // Property 268435459 is read by getColor and is always treated as having a parent
            // value. That value is gray, as parentValue below supplies.
            if (id == 268435459) return true;
            return super.isParentVisible(id);
        }

        /**
         * [overriden].
         */
        public Object parentValue(int id) {
            if (id == 268435459) return Color.gray;
            return super.parentValue(id);
        }
    }
}
