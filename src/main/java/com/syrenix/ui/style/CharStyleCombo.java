package com.syrenix.ui.style;

import com.syrenix.element.NamedStyle;
import com.syrenix.element.StyleSheet;
import com.syrenix.ui.StyleListCellRenderer;
import com.syrenix.c.inspector.ComboEditorBase;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.Option;

/**
 * Combobox for the Character Style property
 */
public final class CharStyleCombo extends ComboEditorBase {
    /**
     * The class is taken from a throwaway instance, so one CharStyleCombo is constructed when this
     * class initializes.
     */
    public static final Class TYPE = new CharStyleCombo().getClass();

    private StyleSheet styleSet;

    /**
     * Initializes the combobox with the style renderer and the style set
     * containing the available styles to show
     */
    public void initialize(PropertyInspector view) {
        // The view must be a StyleValueEditor. Both casts below fail for any other
        // PropertyInspector.
        super.initialize(view);
        comboBox.setRenderer(new StyleListCellRenderer(
                ((StyleValueEditor) view).getOwner(), comboBox));

        // styleSet must be assigned before setValue, which looks names up in it. Kind 1 supplies
        // the initial default.
        styleSet = ((StyleValueEditor) view).getStyleSet();
        setValue(styleSet.getDefaultCharStyle());
    }

    /**
     * @override
     */
    public void setValue(Object value) {
        // Selection is matched by name among enabled styles only. Null, or a name with no enabled
        // match, leaves nothing selected.
        NamedStyle st = (value == null ? null : styleSet
                .findEnabledByName(((NamedStyle) value).getName()));
        comboBox.setSelectedItem(st);
    }

    /**
     * @override
     */
    public Object getValue() {
        return comboBox.getSelectedItem();
    }

    /**
     * Check if a value is acceptable. Valid style names are accepted.
     */
    protected boolean accepts(PropertyRow row, Option option) {
        // Only a NamedStyle whose name resolves to an enabled style in this set is accepted.
        Object value = option.getEffectiveValue();
        return (value instanceof NamedStyle && styleSet
                .findEnabledByName(((NamedStyle) value).getName()) != null);
    }

    /**
     * Overridden to return a NamedStyle of same name as the given value
     * 
     * @see #accepts
     */
    protected Object extractValue(PropertyRow row, Option option) {
        // Returns this set's own instance for the name, not the given object, or null when nothing
        // matches.
        Object value = option.getEffectiveValue();
        return (value instanceof NamedStyle ? styleSet
                .findEnabledByName(((NamedStyle) value).getName()) : null);
    }
}
