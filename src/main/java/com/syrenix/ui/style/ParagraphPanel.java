package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.element.NamedStyle;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.editor.MainWindow;
import com.syrenix.model.ValueScope;
import com.syrenix.model.PropertyProvider;
import com.syrenix.util.ArrayUtil;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Property editor panel for the paragraph properties
 */
public class ParagraphPanel extends StylePanel implements PropertyProvider {
    public static final String TYPE_CODE = "03101536";

    private PropertyProvider parentProvider;

    /**
     * Creates an editor for paragraph properties
     */
    public ParagraphPanel(MainWindow owner, FormulaControl element, PropertyProvider parent) {
        super(owner);
        // The parent is stored before buildUi, since findProperty may be called while the UI is
        // built.
        this.parentProvider = parent;

        // the paragraph style row is shown only when the element lacks property 201326593
        int[] shown;
        if (element.getValueById(201326593) != null)
            shown = new int[] { 67108864 };
        else
            shown = new int[] { 67108864, 50331648 };

        buildUi(element, this, shown, null);
        editor.setColumnWidths(new int[] { 225, 350, 60 });
        setTabName("Paragraph");
    }

    /**
     * Override constructor for creating an inspector with no parent provider
     */
    public ParagraphPanel(MainWindow owner, FormulaControl element) {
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
    protected JPopupMenu createPopupMenu() {
        // Without a visible style row, the base menu is used and the style commands are left out.
        if (editor.getVisiblePropertyAt(50331648) == null)
            return super.createPopupMenu();

        JPopupMenu popup = new JPopupMenu();

        // 1. reset actions first
        addResetItem(popup);

        // 2. copy and paste
        popup.addSeparator();
        addCopyItem(popup);
        addPasteItem(popup);

        popup.addSeparator();

        // 3. style commands
        JMenuItem mi = new JMenuItem("Styles...");
        popup.add(mi);
        mi.setActionCommand("Styles...");
        mi.addActionListener(this);

        mi = new JMenuItem("Copy to New Style...");
        popup.add(mi);
        mi.setActionCommand("Copy to New Style...");

        String key = NamedStyle.styleClass;
        // StylePanel.actionPerformed reads this key back and casts it to Integer. Kind 0 is passed
        // on to the new style.
        mi.putClientProperty(key, ArrayUtil.toInteger(0));
        mi.addActionListener(this);
        mi.setEnabled(isCopyAllowed());

        return popup;
    }

    /**
     * @see PropertyProvider#findProperty
     */
    public Object getValueById(int propID) {
        // an inherited-mode id is answered by its base row when that row is set
        Object value = null;
        // An id in this range with any of the 0xf00 bits set is answered by the row with those
        // bits cleared, when that row is set. For example, 69206016 + 0x100 looks up 69206016.
        if ((propID & 0x7ff00000) == 69206016
                && (propID & 0xf00) != 0) {
            PropertyRow row = editor.getVisiblePropertyAt(propID
                    & ~0xf00);
            if (row != null && !row.isUsingDefault()) {
                return row.getEffectiveValue();
            }
        }

        // The style row's own id is never resolved here, so it returns null. Lookup order is
        // parent provider, then paragraph style, then parent element.
        if (propID != 50331648) {
            // 1. check in the external property provider
            value = (parentProvider != null ? parentProvider.getValueById(propID) : null);

            // 2. the value may be contained in paragraph style
            if (value == null) {
                PropertyRow styleRow = editor.getVisiblePropertyAt(50331648);
                if (styleRow != null && !styleRow.isUsingDefault()) {
                    NamedStyle paraStyle = (NamedStyle) styleRow.getEffectiveValue();
                    // If the style does not expose the id, lookup falls through to the parent
                    // element even though a style is set.
                    if (paraStyle.isVisibleWithParent(propID))
                        return paraStyle.getValueById(propID);
                }

                // 3. not found so far, check in parent element
                ValueScope parent = editor.getPropertyCollection().getParentContainer();
                if (parent != null) {
                    value = parent.getValueById(propID);
                }
            }
        }

        return value;
    }

    /**
     * @override
     */
    public void onChanged(RowChangeEvent e) {
        super.onChanged(e);

        int idx = e.getIndex();
        // A style change refreshes every row and notifies listeners through "par_style".
        if (idx == 50331648) {
            refreshView();
            fireSimpleEvent("par_style");
            return;
        }

        // Changing a base id (no 0xf00 bits) refreshes the view so the rows derived from it
        // re-read through findProperty.
        if ((idx & 0x7ff00000) == 69206016
                && (idx & 0xf00) == 0) {
            refreshView();
            return;
        }
    }

    /**
     * @override
     */
    protected void onEvent(String cmd, Object arg1, Object arg2) {
        String key = cmd;
        // Identity comparison matches the "styles" literal fired by StylePanel.actionPerformed.
        if (key == "styles") {
            // Editing stops before the style row is rebound, so no open cell editor keeps the old
            // style.
            editor.stopEditing();

            PropertyRow row = editor.getVisiblePropertyAt(50331648);
            editor.resolveStyle(row);

            // reload the editor rows
            editor.refresh();
        }
    }
}
