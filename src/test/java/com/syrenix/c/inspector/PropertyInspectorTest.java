package com.syrenix.c.inspector;

import static org.junit.Assert.assertEquals;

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
}
