/*
 * A property inspector for style properties that chooses editor and renderer components from each
 * option's type and limit codes. Its row popup offers reset, copy and paste of single values. Copy
 * and paste use the owner window's selection as the clipboard, and paste is enabled only if the
 * first selected item is a TemplateProperty the row accepts. resolveStyle re-binds a style row to
 * the current style sheet by name and kind, and keeps an unresolved name on the row so a later
 * call can restore it.
 */
package com.syrenix.ui.style;

import com.syrenix.element.ConstantElement;
import com.syrenix.element.TemplateProperty;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.NamedStyle;
import com.syrenix.element.StyleSheet;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.model.Option;
import com.syrenix.model.PropertyProvider;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.LengthUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * PropertyInspector subclass for editing style properties.
 */
public class StyleValueEditor extends PropertyInspector implements
        ActionListener {

    /**
     * Supplies the button factory, length unit, template style sheet and selection used by the
     * methods below.
     */
    private MainWindow owner;
    /**
     * Optional override; while null, getStyleSet reads the owner's template symbol table on every
     * call.
     */
    private StyleSheet styleSet = null;

    /**
     * Both constructors store the owner and then hand their arguments to initialize; the
     * two-argument form passes null for the provider and both id lists.
     */
    public StyleValueEditor(MainWindow owner, FormulaControl elem,
            PropertyProvider parentProvider, int[] visible, int[] shown) {
        this.owner = owner;

        initialize(elem, parentProvider, visible, shown);
    }

    public StyleValueEditor(MainWindow owner, FormulaControl elem) {
        this.owner = owner;

        initialize(elem, null, null, null);
    }

    public MainWindow getOwner() {
        return owner;
    }

    public ButtonFactory getLocalizer() {
        return owner.getButtonFactory();
    }

    public LengthUnit getCustomizer() {
        return owner.getLengthUnit();
    }

    public void setStyleSet(StyleSheet styleSet) {
        this.styleSet = styleSet;
    }

    public StyleSheet getStyleSet() {
        return (styleSet != null ? styleSet : owner.getTemplate().getSymbolTable());
    }

    /**
     * Returns the named style at given row index
     */
    public NamedStyle getStyleAt(int row) {
        // Returns null when no visible row has this id; otherwise the cast requires that the row's
        // value be a NamedStyle.
        PropertyRow rw = getVisiblePropertyAt(row);

        return (rw != null ? (NamedStyle) rw.getEffectiveValue() : null);
    }

    /**
     * @override
     */
    protected Class getDefaultClass(Option opt) {
        // default editors are not supported
        return null;
    }

    /**
     * @override
     */
    protected Class getEditorClass(Option opt) {
        Class editor;
        // Option type 100 is a style choice: a limit of 100 selects ParaStyleCombo, and any other
        // limit selects CharStyleCombo. For example, type 100 with limit 101 gets CharStyleCombo.
        // For other types, limits 102 to 105 pick a specialized editor, and anything else falls
        // back to the base inspector.
        switch (opt.getType()) {
        case 100:
            editor = (opt.getLimit() == 100 ? ParaStyleCombo.TYPE
                    : CharStyleCombo.TYPE);
            break;

        default:
            switch (opt.getLimit()) {
            case 102:
                editor = ChoiceComboEditor.CLASS;
                break;

            case 103:
                editor = StyleColorCombo.TYPE;
                break;

            case 104:
                editor = ExpressionField.VALUE_CLASS;
                break;

            case 105:
                editor = RadioEditor.TYPE;
                break;

            default:
                editor = super.getEditorClass(opt);
            }
        }
        return editor;
    }

    /**
     * @override
     */
    protected Class getRendererClass(Option opt) {
        Class cls;
        // Repeats the editor mapping so each row is displayed by the same class that edits it; the
        // two switches must be changed together.
        switch (opt.getType()) {
        case 100:
            cls = (opt.getLimit() == 100 ? ParaStyleCombo.TYPE
                    : CharStyleCombo.TYPE);
            break;

        default:
            switch (opt.getLimit()) {
            case 102:
                cls = ChoiceComboEditor.CLASS;
                break;

            case 103:
                cls = StyleColorCombo.TYPE;
                break;

            case 104:
                cls = ExpressionField.VALUE_CLASS;
                break;

            case 105:
                cls = RadioEditor.TYPE;
                break;

            default:
                cls = super.getRendererClass(opt);
            }
        }
        return cls;
    }

    /**
     * @override
     */
    protected boolean isPopupAllowed(PropertyRow row) {
        // a menu is offered only for an actual row
        return (row != null);
    }

    /**
     * @override
     */
    protected JPopupMenu createPopupMenu(PropertyRow row) {
        JPopupMenu popup = new JPopupMenu();

        JMenuItem ri = new JMenuItem("Reset Value");
        popup.add(ri);
        ri.setActionCommand("Reset Value");
        ri.addActionListener(this);
        // Reset is offered only for a row that is editing, enabled and overridden.
        ri.setEnabled(row.isEditing() && row.isEnabled() && row.isOverridden());

        popup.addSeparator();

        JMenuItem ci = new JMenuItem("Copy Value");
        popup.add(ci);
        ci.setActionCommand("Copy Value");
        ci.addActionListener(this);
        // Copy needs a value on the row; Paste, below, depends on what Copy put into the
        // selection.
        ci.setEnabled(row.hasValue());

        JMenuItem pi = new JMenuItem("Paste Value");
        popup.add(pi);
        pi.setActionCommand("Paste Value");
        pi.addActionListener(this);
        if (row.isEditing()) {
            Object obj = owner.getSelection().first();
            // Paste is enabled only when the first selected item is a TemplateProperty that this row
            // accepts.
            pi.setEnabled(obj instanceof TemplateProperty
                    && row.isValidFor((TemplateProperty) obj));
        } else {
            pi.setEnabled(false);
        }

        return popup;
    }

    /**
     * @override
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Matching with == works because these commands are the same string literals that
        // createPopupMenu passed to setActionCommand.
        if (cmd == "Reset Value") {
            PropertyRow row = getSelectedProperty();
            if (row != null) {
                row.clearValue(true);
            }
            return;
        }

        if (cmd == "Copy Value") {
            PropertyRow row = getSelectedProperty();
            if (row != null) {
                // The descriptor is cloned so the copied value does not change the row's own
                // descriptor. Clearing the selection first leaves the copy as its only item, which
                // is what Paste reads back.
                TemplateProperty se = (TemplateProperty) row.getDescriptor().clone();
                se.setValue(row.getEffectiveValue());

                SelectionState sel = owner.getSelection();
                sel.reset();
                sel.add(se);
            }
            return;
        }

        if (cmd == "Paste Value") {
            PropertyRow row = getSelectedProperty();
            if (row != null) {
                // The cast assumes the first selected item is still a TemplateProperty, as it was
                // when the menu was built.
                row.refresh((TemplateProperty) owner.getSelection().first(),
                        true);
            }
            return;
        }
    }

    /**
     * ParagraphPanel calls this when it receives the styles event and then refreshes the editor. A
     * null row is ignored.
     */
    public void resolveStyle(PropertyRow row) {
        if (row == null)
            return;

        StyleSheet styleSet = getStyleSet();
        if (row.isUsingDefault()) {
            // try resolving the saved value
            Object o = row.getUserData();
            // Only a name saved by an earlier unresolved call is retried, looked up with the style
            // kind of the row's descriptor.
            if (o instanceof String) {
                NamedStyle ns = styleSet.findByNameAndType((String) o,
                        ((ConstantElement) row.getDescriptor()).getStyleKind());
                if (ns != null) {
                    row.setRawValue(ns);
                }
            }
        } else {
            // try finding the old style
            NamedStyle ns = (NamedStyle) row.getEffectiveValue();
            String name = ns.getName();
            int type = ns.getKind();

            NamedStyle res = styleSet.findByNameAndType(name, type);

            // fall back to the linked name; a style added since the last renumbering has an
            // Integer key instead
            if (res == null && ns.getLinkedObject() instanceof String)
                res = styleSet.findByNameAndType((String) ns.getLinkedObject(), type);
            // Stored even when null, so a style missing from the sheet no longer stays selected.
            row.setRawValue(res);

            // keep the name so the style can be resolved later
            if (res == null)
                row.setUserData(name);
        }
        // Runs after either branch, even when no style was found.
        invalidateCache(row);
    }
}
