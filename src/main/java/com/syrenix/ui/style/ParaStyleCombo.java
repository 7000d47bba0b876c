package com.syrenix.ui.style;

import com.syrenix.element.NamedStyle;
import com.syrenix.element.StyleSheet;
import com.syrenix.ui.StyleListCellRenderer;
import com.syrenix.c.inspector.ComboEditorBase;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.Option;

/**
 * Specialized combobox for paragraph styles.
 */
public final class ParaStyleCombo extends ComboEditorBase {
    /**
     * The class is taken from a throwaway instance, so one ParaStyleCombo is constructed when this
     * class initializes.
     */
    public static final Class TYPE = new ParaStyleCombo().getClass();

    private StyleSheet styleSet;

    /**
     * Initializes the combobox with the style renderer and the style set
     * containing the available styles to show
     */
    public void initialize(PropertyInspector view) {
        // The view must be a StyleValueEditor, or the casts below fail.
        super.initialize(view);
        comboBox.setRenderer(new StyleListCellRenderer(((StyleValueEditor) view)
                .getOwner(), comboBox));

        // styleSet must be set before setValue uses it. Kind 0 supplies the initial default.
        styleSet = ((StyleValueEditor) view).getStyleSet();
        setValue(styleSet.getDefaultPStyle());
    }

    /**
     * @override
     */
    public void setValue(Object value) {
        // Matches by name among user styles only. Null, or an unknown name, leaves nothing
        // selected.
        NamedStyle st = (value == null ? null : styleSet
                .findUserByName(((NamedStyle) value).getName()));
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
        // Accepts only a NamedStyle whose name resolves to a user style in this set.
        Object v = option.getEffectiveValue();
        return (v instanceof NamedStyle && styleSet
                .findUserByName(((NamedStyle) v).getName()) != null);
    }

    /**
     * Overridden to return a NamedStyle of same name as the given value
     * 
     * @see #accepts
     */
    protected Object extractValue(PropertyRow row, Option option) {
        // Returns this set's instance for the name, not the given object, or null when nothing
        // matches.
        Object value = option.getEffectiveValue();
        return (value instanceof NamedStyle ? styleSet
                .findUserByName(((NamedStyle) value).getName()) : null);
    }
}
