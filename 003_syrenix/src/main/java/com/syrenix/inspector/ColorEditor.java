package com.syrenix.inspector;

import com.syrenix.gui.ColorDocument;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.gui.model.ValueType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JColorChooser;

/**
 * A built in editor for color properties. The current color is shown as the
 * editor's background, and colors can be picked with a color chooser dialog.
 */

final class ColorEditor extends TextPropertyEditor {

    /**
     * The class comes from an instance built during static initialization; PropertyInspector uses
     * it as the key for its single cached ColorEditor.
     */
    static final Class colorClass = new ColorEditor().getClass();

    /**
     * Constructs a non-editable color editor.
     */
    ColorEditor() {
        this.editable = false;
    }

    /**
     * Attaches the editor to the specified property inspector and sets up
     * the editor component.
     */
    @Override
    public void attach(PropertyInspector inspector) {
        super.attach(inspector);
        editorComponent.setOpaque(true);

        // Use an edge border by default
        Color in = Color.white;
        editorComponent.setBorder(SwingUtils.createBorder(null, null, null, in));
        textField.setDocument(new ColorDocument());
    }

    /**
     * Sets the displayed text only while text display is enabled.
     */
    @Override
    protected void setDisplayText(String text) {
        if (textEnabled) {
            super.setDisplayText(text);
        }
    }

    /**
     * Shows the color as the editor's background and its text description.
     */
    @Override
    public void setValue (Object object) {
      // object must be a Color or null; any other type fails the cast.
      editorComponent.setBackground((Color)object);
      setDisplayText(SwingUtils.colorToText((Color)object));
    }

    /**
     * Picks a color starting from the current background, shows it and
     * returns it.
     */
    @Override
    public Object getValue() {
      Color color = SwingUtils.pickColor(getTitle(), editorComponent.getBackground());
      // The picked color goes through setValue, so the background and text match what is returned.
      setValue(color);
      return color;
    }

    /**
     * Opens a modal color chooser dialog for the current color.
     */
    @Override
    protected void openChooser() {
        final JColorChooser chooser =
            new JColorChooser(editorComponent.getBackground());
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setValue(chooser.getColor());
            }
        };
        // Only an OK listener is given, so cancelling leaves the background unchanged. The dialog
        // is modal, so show returns only after it closes and refreshDisplay sees the final color.
        JColorChooser.createDialog(this, buildDialogTitle(), true,
            chooser, listener, null).show();
        refreshDisplay();
    }

    /**
     * Creates a title for the modal dialog opened for a color.
     */
    private String buildDialogTitle() {
        StringBuffer title = new StringBuffer();
        title.append("Select");

        // Promote the property name to a title
        Vector words = Messages.splitList(property.getName(), ' ');
        Enumeration e = words.elements();
        while (e.hasMoreElements()) {
            String word = (String)e.nextElement();
            title.append(' ');
            // Each word must be non-empty for charAt(0). If the name splits into "border" and
            // "color", the title is "Select Border Color".
            title.append(Character.toUpperCase(word.charAt(0)));
            title.append(word.substring(1));
        }

        // Add "Color" if not already last in the list of words
        String color = "Color";
        // The case-insensitive check keeps "Color" from being doubled; a name with no words gives
        // "Select Color".
        if (words.isEmpty() || !((String)words.lastElement()).
            equalsIgnoreCase(color)) {
            title.append(' ').append(color);
        }
        return title.toString();
    }

    /**
     * Returns whether the value type is of the color kind.
     */
    @Override
    protected boolean isColorProperty(Property property, ValueType vtype) {
        return vtype.getKind() == 8;
    }

    /**
     * Returns the default of the value type if it is of the color kind,
     * otherwise null.
     */
    @Override
    protected Object readColorValue(Property property, ValueType vtype) {
        // Values of any other kind read as null.
        return vtype.getKind() == 8 ? vtype.getDefault() : null;
    }
}
