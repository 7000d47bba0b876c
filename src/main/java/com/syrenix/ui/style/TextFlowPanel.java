package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.util.Messages;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.editor.MainWindow;
import com.syrenix.model.PropertyProvider;

/**
 * Property editor panel for the text flow properties
 */
public class TextFlowPanel extends StylePanel implements PropertyProvider {
    public static final String TYPE_CODE = "03101534";

    private PropertyProvider parentProvider;

    /**
     * Creates a text flow editor for the given element. Properties not
     * answered here are looked up in <code>parent</code>.
     */
    public TextFlowPanel(MainWindow owner, FormulaControl element,
            PropertyProvider parent) {
        super(owner);
        // The parent is stored before buildUi because findProperty and updateControls may run
        // while the UI is being built.
        this.parentProvider = parent;

        buildUi(element, this, new int[] { 83886080 }, null);
        editor.setColumnWidths(new int[] { 280, 370, 60 });
        setTabName("Text Flow");
    }

    /**
     * Override constructor for creating an inspector with no parent provider
     */
    public TextFlowPanel(MainWindow owner, FormulaControl element) {
        this(owner, element, null);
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
        updateControls();
    }

    /**
     * @see PropertyProvider#findProperty
     */
    public Object getValueById(int propID) {
        // Control types 0, 1 and 3 must match updateControls, which disables the row for the same
        // types.
        if (propID == 84934658) {
            // for these control types the property counts as unset
            switch (editor.getInt(84934657)) {
            case 0:
            case 1:
            case 3:
                return Messages.EMPTY;
            }
        }

        // Without a parent provider, every other id is unanswered.
        return (parentProvider != null ? parentProvider.getValueById(propID)
                : null);
    }

    /**
     * @override
     */
    public void onChanged(RowChangeEvent e) {
        super.onChanged(e);

        switch (e.getIndex()) {
        case 84934657:
            updateControls();
            break;

        }
    }

    /**
     * Updates the enabled state of child elements depending on the current
     * control type. Child properties should have reset values.
     */
    private void updateControls() {
        int ctrlType = editor.getInt(84934657);
        // The row can be absent (not visible), and then nothing is updated.
        PropertyRow row = editor.getVisiblePropertyAt(84934658);
        if (row != null) {
            switch (ctrlType) {
            case 0:
            case 1:
            case 3:
                // The row is reset to its default before being disabled, so it cannot keep an
                // override the control type ignores.
                row.setUsingDefault(true);
                row.setEnabled(false);
                row.notifyChanged();
                break;
            default:
                row.setEnabled(true);
                row.notifyChanged();
            }
        }
    }

    /**
     * @override
     */
    public void refreshView() {
        // Enabled states are updated first so the refresh shows them.
        updateControls();
        super.refreshView();
    }

}
