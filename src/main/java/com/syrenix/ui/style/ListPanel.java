package com.syrenix.ui.style;

import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.FormulaControl;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.editor.MainWindow;
import com.syrenix.model.PropertyProvider;
import com.syrenix.util.Messages;

/**
 * Property editor panel for the list properties of list fields
 */
public class ListPanel extends StylePanel {
    public static final String TYPE_CODE = "03101537";

    /**
     * Creates an editor for list element properties
     */
    public ListPanel(MainWindow owner, FormulaControl element,
            PropertyProvider parent) {
        // The base constructor builds the UI, so afterLayout runs from inside it.
        super(owner, element, parent,
                new int[] { 150994944 }, null);
        setTabName("List");
    }

    /**
     * @override
     */
    public String getDisplayName() {
        return TYPE_CODE;
    }

    /**
     * @override
     */
    protected void afterLayout() {
        // Applies the row layout for the list type present when the panel opens.
        updateEnabledState(editor.getInt(150994945));
    }

    /**
     * @override
     */
    public void onChanged(RowChangeEvent e) {
        super.onChanged(e);

        switch (e.getIndex()) {
        case 150994945:
            int currTyp = e.getRow().getInt();
            updateEnabledState(currTyp);

            // change allowed values for the Delimiter
            int[] values = null;
            // Type 2 returns early because the delimiter row is collapsed for it. Any other type
            // outside 0 to 2 sets null.
            switch (currTyp) {
            case 0:
                values = DelimiterConstants.ITEM_SEPARATORS;
                break;
            case 1:
                values = DelimiterConstants.ALT_SEPARATORS;
                break;
            case 2:
                return;
            }

            // The delimiter row is assumed to be visible here.
            PropertyRow row = editor
                    .getVisiblePropertyAt(152043521);
            row.setAllowedValues(values);
            row.notifyChanged();
            break;

        case 154271745:
            // A bullet type change reapplies the rule for the bullet character row.
            PropertyRow rw = resetSelection();
            rw.notifyChanged();
            break;
        }
    }

    /**
     * Updates the enabled state of related rows when list type 2 is
     * currently selected. Also updates the bullet options.
     */
    private void updateEnabledState(int currTyp) {
        // Type 2 collapses the first two groups and expands the other two, and any other type
        // reverses this. refreshView follows in both cases.
        if (currTyp == 2) {
            editor.setExpanded(154206208, false);
            editor.setExpanded(152043521, false);
            editor.setExpanded(153092101, true);
            editor.setExpanded(154271744, true);

            resetSelection();
        } else {
            editor.setExpanded(154206208, true);
            editor.setExpanded(152043521, true);
            editor.setExpanded(153092101, false);
            editor.setExpanded(154271744, false);
        }
        refreshView();
    }

    /**
     * Resets the selected bullet value depending on the current bullet type
     * selection. Returns the property row for the bullet character
     */
    private PropertyRow resetSelection() {
        // Bullet types 0, 1 and 3 force the character to NONE and disable it. The row is assumed
        // to be visible.
        int bulletCombo = editor.getInt(154271745);
        PropertyRow row = editor.getVisiblePropertyAt(154271746);

        switch (bulletCombo) {
        case 0:
        case 1:
        case 3:
            row.setRawValue(Messages.EMPTY);
            row.setEnabled(false);
            break;
        default:
            row.setEnabled(true);
        }
        return row;
    }

}
