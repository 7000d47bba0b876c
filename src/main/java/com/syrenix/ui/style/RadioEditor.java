/*
 * Shows an integer property's allowed values as radio buttons in a left-aligned panel. configure
 * must run before configureRow, which fills the panel that configure creates. configureRow
 * rebuilds the buttons so that buttons[i] stands for values[i]. setValue selects by value,
 * getValue maps the selected button back to its value, and each click reports a change through
 * valueChanged.
 */
package com.syrenix.ui.style;

import com.syrenix.c.inspector.BooleanBaseEditor;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.Option;
import com.syrenix.util.ArrayUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Editor showing the allowed values of an integer style property as radio buttons.
 */
public final class RadioEditor extends BooleanBaseEditor implements ActionListener {
    static final Class TYPE = new RadioEditor().getClass();

    private JPanel buttonPanel;
    /**
     * Kept the same length as values by configureRow. Both start empty, so the loops below do
     * nothing before a row is set.
     */
    private JRadioButton[] buttons = new JRadioButton[0];
    private int[] values = new int[0];

    public void configure(PropertyInspector view) {
        super.configure(view);
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        buttonPanel.setOpaque(false);
        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Builds one button for each allowed value of the row.
     */
    public void configureRow(PropertyRow row) {
        super.configureRow(row);
        values = row.getAllowedValues();
        Option property = row.getDescriptor();
        // Drops the previous row's buttons so that reconfiguring does not add to them.
        buttonPanel.removeAll();
        // A fresh group makes the selection exclusive among this row's buttons only.
        ButtonGroup group = new ButtonGroup();
        buttons = new JRadioButton[values.length];
        for (int i = 0; i < values.length; i++) {
            JRadioButton b = new JRadioButton(property.labelForCode(values[i]));
            b.setOpaque(false);
            b.setFont(getFont());
            b.addActionListener(this);
            group.add(b);
            buttonPanel.add(b);
            buttons[i] = b;
        }
        // With no allowed values, the editor component is left as it was.
        if (buttons.length > 0)
            setEditorComponent(buttons[0]);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setEnabled(enabled);
    }

    public void setValue(Object value) {
        // The value must be a Number; null or any other type throws.
        int v = ((Number) value).intValue();
        for (int i = 0; i < values.length; i++)
            buttons[i].setSelected(values[i] == v);
    }

    public Object getValue() {
        for (int i = 0; i < values.length; i++)
            if (buttons[i].isSelected())
                return ArrayUtil.toInteger(values[i]);
        // Null when no button is selected, for example before setValue has matched any value.
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        valueChanged();
    }
}
