/*
 * Edits a boolean cell value with a checkbox placed in the centre of the editor panel. The
 * checkbox is built in configure, and it also registers this editor as the checkbox's action
 * listener. A mouse click reaches actionPerformed, while space or insert toggles the box through
 * setValue, and both paths end in valueChanged. getValue reads the checkbox state back as a
 * Boolean.
 */
package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * A table cell editor for document object attribute boolean values. The boolean values
 * are represented as checkboxes.
 */

final class BooleanEditor extends BooleanBaseEditor implements ActionListener {
    /**
     * Holds this editor's runtime class, obtained by constructing one instance when the class is
     * initialized.
     */
    static final Class booleanClass = (new BooleanEditor()).getClass();

    private JCheckBox checkBox;
    
    
    public void configure(PropertyInspector table) {
        super.configure(table);
        
        checkBox = new JCheckBox() {
            public void processKeyEvent(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if ((keyCode == KeyEvent.VK_SPACE) || (keyCode == KeyEvent.VK_INSERT)) {
                    // Toggles by passing the opposite of the current state, so a selected box
                    // receives FALSE; the event is consumed and not handed to the superclass, so
                    // the default key handling does not act on it.
                    setValue(checkBox.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    e.consume();
                } else {
                    super.processKeyEvent(e);
                }
            }
        };
        checkBox.addActionListener(this);
        add(checkBox, BorderLayout.CENTER);
        setEditorComponent(checkBox);
    }

    /**
     * A selected editor wraps the table's border with 3 extra pixels on the left; otherwise it
     * gets a plain 1,4,1,1 empty border.
     */
    private void applyBorder(boolean selected) {
        if (selected) {
            setBorder(BorderFactory.createCompoundBorder(table.border, BorderFactory.createEmptyBorder(0,3,0,0)));
        } else {
            setBorder(BorderFactory.createEmptyBorder(1,4,1,1));        
        }
    }
    
    void setSelectedBorder(boolean focus) {
        applyBorder(true); //a boolean editor always has the focus
    }
    
    void updateBorder(boolean focus) {
        applyBorder(focus);
    }

    public void setValue(Object obj) {
        boolean b = ((Boolean)obj).booleanValue();
        // setSelected does not fire an action event, so valueChanged is called here explicitly,
        // even when the state did not change.
        if (checkBox.isSelected() != b) {
            checkBox.setSelected(b);
        }
        valueChanged();
    }
    
    public Object getValue() {
        return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }
    
    public void actionPerformed(ActionEvent e) {
        valueChanged();
    }
    

}
