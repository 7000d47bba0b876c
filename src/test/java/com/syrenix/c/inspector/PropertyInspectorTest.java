package com.syrenix.c.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import java.text.DecimalFormatSymbols;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.syrenix.element.TemplateParameter;

public class PropertyInspectorTest {

    private static int rowsOf(RowTableModel model, int code) {
        int n = 0;
        PropertyRow[] rows = model.getRows();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getType() == code) n++;
        }
        return n;
    }

    /** The template parameter properties, as the parameter dialog shows them. */
    @Test
    public void eachParameterPropertyHasOneRow() {
        PropertyInspector inspector =
                new PropertyInspector(new TemplateParameter().getValues(), null);
        RowTableModel model = (RowTableModel) inspector.getModel();

        // an enabled option: its group row stands for it
        assertEquals(1, rowsOf(model, 1024));
        // options under that group, and one with flag 32 of its own
        assertEquals(1, rowsOf(model, 1025));
        assertEquals(1, rowsOf(model, 769));
        assertEquals(1, rowsOf(model, 1));
        // flag 256 keeps an option out
        assertEquals(0, rowsOf(model, 1537));
    }

    /** The number editors keep a formatted value's decimal separator and refuse a second one. */
    @Test
    public void numberEditorsKeepOneDecimalSeparator() throws BadLocationException {
        PropertyInspector inspector = new PropertyInspector(new TemplateParameter().getValues(), null);
        NumberEditor number = new NumberEditor();
        DecimalEditor decimal = new DecimalEditor();
        number.setInspector(inspector);
        decimal.setInspector(inspector);
        Renderer[] editors = { number, decimal };
        JTextComponent[] fields = { number.inputField, decimal.textComponent };
        String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());

        for (int i = 0; i < editors.length; i++) {
            editors[i].setValue(1234.5);
            assertEquals(1234.5, ((Number) editors[i].getValue()).doubleValue(), 0);
            Document doc = fields[i].getDocument();
            doc.insertString(doc.getLength(), separator + "7", null);
            assertEquals(1234.57, ((Number) editors[i].getValue()).doubleValue(), 0);
        }
    }

    /** The number editors read back every fraction digit of the value they show. */
    @Test
    public void numberEditorsKeepAllFractionDigits() {
        PropertyInspector inspector = new PropertyInspector(new TemplateParameter().getValues(), null);
        NumberEditor number = new NumberEditor();
        DecimalEditor decimal = new DecimalEditor();
        number.setInspector(inspector);
        decimal.setInspector(inspector);
        Renderer[] editors = { number, decimal };

        for (int i = 0; i < editors.length; i++) {
            editors[i].setValue(1.23456);
            assertEquals(1.23456, ((Number) editors[i].getValue()).doubleValue(), 0);
        }
    }

    /** A press on a group's handle still expands or collapses it after the data is loaded anew. */
    @Test
    public void handlePressTogglesAfterReload() {
        PropertyInspector inspector =
                new PropertyInspector(new TemplateParameter().getValues(), null);
        inspector.loadData(new TemplateParameter().getValues());
        inspector.setSize(600, 400);
        inspector.doLayout();
        RowTableModel model = (RowTableModel) inspector.getModel();

        int row = -1;
        for (int i = 0; i < model.getRowCount(); i++) {
            PropertyRow pr = model.getVisibleRow(i);
            if (pr.depth == 0 && pr.canEdit() && pr.hasChildren()) {
                row = i;
                break;
            }
        }
        assertTrue(row >= 0);
        int before = model.getRowCount();
        Rectangle cell = inspector.getCellRect(row, 0, false);
        MouseEvent press = new MouseEvent(inspector, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                cell.x + 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1);
        // the press reaches the inspector as often as it is registered (the look and feel's own
        // table listener is left out, as it needs a display)
        for (MouseListener listener : inspector.getMouseListeners()) {
            if (listener == inspector) listener.mousePressed(press);
        }

        assertNotEquals(before, model.getRowCount());
    }
}
