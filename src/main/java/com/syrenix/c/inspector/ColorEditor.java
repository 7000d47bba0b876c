/*
 * Edits a Color value shown as a swatch next to hex text. setValue paints the swatch and writes
 * the text, but the text is written only while it is visible. getValue parses the text and pushes
 * the result back through setValue. openEditor opens a modal colour chooser whose OK button sets
 * the value, and the edit is then committed. Only descriptors of type code 8 are accepted.
 */
package com.syrenix.c.inspector;

import com.syrenix.util.HexDocument;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.Option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 *
 * A color document attribute value editor.
 */


final class ColorEditor extends BaseEditor {

    /**
     * Holds this editor's runtime class, obtained by constructing one instance when the class is
     * initialized.
     */
    static final Class colorClass = (new ColorEditor()).getClass();


    ColorEditor() {
        textOnly = false;
    }

    public void configure(PropertyInspector pitable) {
        super.configure(pitable);
        
        swatch.setOpaque(true);
        swatch.setBorder(SwingUtils.createBorder(null, null, null, Color.white));

        inputField.setDocument(new HexDocument());
    }

    protected void setText(String s) {
        if (textVisible) {
            super.setText(s);
        }
    }

    public void setValue(Object obj) {
        swatch.setBackground((Color)obj);
        setText(SwingUtils.colorToString((Color)obj));
    }
    
    public Object getValue() {
        // Parses the hex text with the current swatch colour passed as the second argument.
        Color color = SwingUtils.parseColor(getText(), swatch.getBackground());
        setValue(color); // make sure really updated
        return color;
    }

    protected void openEditor() {
        final JColorChooser fc = new JColorChooser(swatch.getBackground());

        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(fc.getColor());
            }
        };
        // The dialog is modal, so show blocks until it closes; only OK runs okListener, and with
        // no cancel listener a cancel leaves the value unchanged, but commitEdit runs in both
        // cases.
        JDialog dialog = JColorChooser.createDialog(this, dialogTitle(), true, fc, okListener, null);
        dialog.show();

        commitEdit();
    }
    
    /**
     * Builds "Select" plus the display name's space-separated words, each with its first letter
     * capitalised. "Color" is appended unless the last word already equals it, ignoring case. For
     * example, "background color" gives "Select Background Color" and "fill" gives "Select Fill
     * Color".
     */
    private String dialogTitle() {
        StringBuffer title = new StringBuffer();
        title.append("Select");
        Vector words = Messages.splitList(row.getDisplayName(), ' ');
        Enumeration e = words.elements();
        while (e.hasMoreElements()) {
            String w = (String)e.nextElement();
            title.append(' ').append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }

        String lastWord = "Color";
        if (words.isEmpty() || !((String)words.lastElement()).equalsIgnoreCase(lastWord)) {
            title.append(' ').append(lastWord);
        }
        return title.toString(); 	
    }
    
    /**
     * Accepts only descriptors whose type code is 8; extractValue uses the same test and yields
     * null for any other type.
     */
    protected boolean accepts(PropertyRow pr, Option dd) {
        return (dd.getType() == 8);
    }

    protected Object extractValue(PropertyRow pr, Option dd) {
        return (dd.getType() == 8) ? dd.getEffectiveValue() : null;	
    }

}
