/*
 * Checks that ParamDialog writes a value edited in its property table back to the parameter when
 * OK is pressed. One parameter named title is prepared with property 1024 set to 2 and an old
 * value. The dialog's PropertyInspector is found by a depth-first search and given the new value,
 * and the root pane's default button is clicked.
 */
package com.syrenix.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.util.DocumentEngine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import org.junit.Test;

public class ParamDialogTest {

    /**
     * Returns the first PropertyInspector in a depth-first walk of the component tree, or null if
     * there is none.
     */
    private static PropertyInspector findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof PropertyInspector)
                return (PropertyInspector) child;
            if (child instanceof Container) {
                PropertyInspector table = findTable((Container) child);
                if (table != null)
                    return table;
            }
        }
        return null;
    }

    /** A value typed into a single-valued string parameter is kept when OK is pressed. */
    @Test
    public void okWritesEditedSingleValuedParameter() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ParamList list = new ParamList(new TemplateImpl(new DocumentEngine()));
        TemplateParameter title = new TemplateParameter();
        title.setDisplayName("title");
        list.addParam(title);
        title.getValues().setValueById(1024, 2);
        // The parameter is reloaded after the property change, and only then is its old value set.
        title.reload();
        title.setValue("Old Title");

        ParamDialog dialog = new ParamDialog((Frame) null, "Parameters", list);
        findTable(dialog.getContentPane()).setValue("title", "New Title");
        dialog.getRootPane().getDefaultButton().doClick(); // OK

        assertEquals(true, dialog.isConfirmed());
        // getCurrentValue must show the table's value, so the dialog must have written it back on
        // OK.
        assertEquals("New Title", title.getCurrentValue());
    }
}
