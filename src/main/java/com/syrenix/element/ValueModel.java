package com.syrenix.element;

/**
 * Vertical spacer ("<SPACER>"): an empty block of the height given by its format. It shares the
 * rule property specs and allowed types with the horizontal rule (ColoredSection).
 */
public class ValueModel extends StyledElement {

    public ValueModel() {
        super();
    }

    private ValueModel(ValueModel from) {
        super(from);
    }

    /**
     * The spacer height, in the template's length unit.
     */
    public float getLength() {
        return format.getFloat(StyleConstants.spacerHeightAbsolute);
    }

    public void setValue(float length) {
        format.setFloatValueById(StyleConstants.spacerHeightAbsolute, length);
    }

    public int getKind() {
        return KIND_VERTICAL_SPACER;
    }

    public BaseElement copy() {
        return new ValueModel(this);
    }

    public int[] allowedTypes(int tableLevel) {
        // The same types are allowed at every level, as for the horizontal rule.
        return Constants.COLOR_TYPES;
    }
}
