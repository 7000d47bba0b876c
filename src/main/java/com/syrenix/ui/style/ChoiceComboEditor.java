package com.syrenix.ui.style;

import com.syrenix.c.inspector.IntComboEditor;

/**
 * Combobox editor choosing the line style of a border or rule (the rows of limit 102): the int
 * codes of the row, listed by their labels.
 */
public final class ChoiceComboEditor extends IntComboEditor {
    static final Class CLASS = new ChoiceComboEditor().getClass();
}
