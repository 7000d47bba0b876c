package com.syrenix.gui.components;

import com.syrenix.util.ToggleLabel;
import com.syrenix.util.StackLayout;
import com.syrenix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders an object in a table cell one item per line.
 * The object must be an instance of Vector containing a number of display
 * strings or Icons. If an item is of the nested class Segment, it has a
 * specified style and an optional colour.
**/
public class MultiLineCellRenderer extends JPanel implements TableCellRenderer
{
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_TOP    = 1;
    public static final int ALIGN_BOTTOM = 2;

    /**
     * Styles are bit flags that can be combined, for example STYLE_BOLD|STYLE_ITALIC = 3.
     * STYLE_ITALIC and STYLE_BOLD have the opposite values of Font.ITALIC and Font.BOLD, so
     * fontFor translates them rather than passing them to Font.
     */
    public static final int STYLE_PLAIN  = Font.PLAIN;
    public static final int STYLE_ITALIC = 1;
    public static final int STYLE_BOLD   = 2;
    public static final int STYLE_FLAG   = 4;

    private JPanel rowPanel;
    private StackLayout layout;
    /**
     * Cleared each time the renderer is set up for a cell, so validate() lays out at most once per
     * cell.
     */
    private boolean validated = false;

    /** Stores standard fonts */
    private Font plainFont = null;
    private Font italicFont = null;
    private Font boldFont = null;
    private Font boldItalicFont = null;

    public MultiLineCellRenderer()
    {
        super();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        layout = new StackLayout();
        rowPanel = new JPanel(layout);
        rowPanel.setOpaque(false);
        // NORTH keeps the lines stacked at the top of a cell that is taller than its content.
        add(rowPanel, BorderLayout.NORTH);
    }

    /**
     * Ensures that <code>rowPanel</code> contains the requested number of cell labels.
     * Surplus labels are hidden rather than removed.
    **/
    private void ensureCellCount(JTable table, int size)
    {
        int count = rowPanel.getComponentCount();
        if (size > count) {
            count = size - count;
            // Exactly size - count labels are added. For example, 2 existing and 5 needed adds 3.
            // New labels take the table font and the panel's current enabled state.
            while (--count >= 0) {
                ToggleLabel label = new ToggleLabel();
                label.setFont(table.getFont());
                label.setEnabled(isEnabled());
                label.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                rowPanel.add(label);
            }
        }
        else if (size < count) {
            // Surplus labels from index size upward are hidden. The caller makes them visible
            // again when it reuses them.
            while (--count >= size) {
                rowPanel.getComponent(count).setVisible(false);
            }
        }
    }

    /**
     * Sets the gap between the internal component cell labels.
    **/
    public void setGap(int gap)
    {
        layout.setAlignment(gap);
    }

    /**
     * Enables or disables all cell labels along with this panel.
    **/
    public void setEnabled(boolean enable)
    {
        // Existing labels are updated here. Labels created later read isEnabled() when they are
        // made.
        int count = rowPanel.getComponentCount();
        while (--count >= 0) {
            rowPanel.getComponent(count).setEnabled(enable);
        }
        super.setEnabled(enable);
    }

    /**
     * Returns a font with the selected style, derived from the
     * table's font. Fonts are cached and reused.
    **/
    private Font fontFor(JTable table, int style)
    {
        // For example, a style of 3 (STYLE_BOLD|STYLE_ITALIC) gives Font.BOLD|Font.ITALIC.
        // STYLE_FLAG has no effect on the font.
        if ((style & STYLE_BOLD) != 0) {
            // bold
            if ((style & STYLE_ITALIC) != 0) {
                // BoldItalic
                if (boldItalicFont == null)
                    boldItalicFont = table.getFont().deriveFont(Font.BOLD | Font.ITALIC);
                return boldItalicFont;
            }
            else {
                // Bold
                if (boldFont == null)
                    boldFont = table.getFont().deriveFont(Font.BOLD);
                return boldFont;
            }
        }
        else if ((style & STYLE_ITALIC) != 0) {
            // Italic
            if (italicFont == null)
                italicFont = table.getFont().deriveFont(Font.ITALIC);
            return italicFont;
        }
        else {
            // Plain
            if (plainFont == null)
                plainFont = table.getFont();
            return plainFont;
        }
    }

    /**
     * Returns a reusable component configured with appropriate settings
     * for the given value.
    **/
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean selected, boolean hasFocus, int row, int column)
    {
        Color textColor;
        if (selected) {
            textColor = table.getSelectionForeground();
            setBackground(table.getSelectionBackground());
        }
        else {
            textColor = table.getForeground();
            setBackground(table.getBackground());
        }

        // value must be a non-null Vector. Item i is shown in label i, filled from the last item
        // to the first.
        Vector items = (Vector)value;
        int size = items.size();
        if (size > 0) {
            ensureCellCount(table, size);
            while (--size >= 0) {
                ToggleLabel label = (ToggleLabel)rowPanel.getComponent(size);
                Object object = items.get(size);
                int style = STYLE_PLAIN;
                Color itemColor = textColor;
                if (object instanceof Segment) {
                    Segment segment = (Segment)object;
                    style = segment.style;
                    object = segment.text;
                    // A Segment's own colour replaces the row colour, even on a selected row.
                    if (segment.color != null)
                        itemColor = segment.color;
                }

                // Set icons or text
                if (object instanceof Icon) {
                    // The same icon is used when disabled, so a disabled label still shows it. An
                    // icon item does not set the foreground.
                    label.setIcon((Icon)object);
                    label.setDisabledIcon((Icon)object);
                    label.setText(null);
                }
                else {
                    // A null item shows as an empty line.
                    label.setText((object != null) ? object.toString() : Messages.EMPTY);
                    label.setIcon(null);
                    label.setDisabledIcon(null);
                    label.setForeground(itemColor);
                }

                // Labels are reused, so every property is set again.
                label.setFont(fontFor(table, style));
                label.setChecked((style & STYLE_FLAG) != 0);
                label.setVisible(true);
            }
        }
        else {
            // An empty Vector still shows one blank line, so the cell keeps the height of one
            // label.
            ensureCellCount(table, 1);
            ToggleLabel label = (ToggleLabel)rowPanel.getComponent(0);
            label.setText(Messages.EMPTY);
            label.setIcon(null);
            label.setDisabledIcon(null);
            label.setForeground(textColor);
            label.setFont(fontFor(table, STYLE_PLAIN));
            label.setChecked(false);
            label.setVisible(true);
        }

        // Forces the next validate() to lay out the new content.
        validated = false;
        return this;
    }

    /** Validates the cell renderer only when needed */
    public void validate()
    {
        if (!validated) {
            super.validate();
            validated = true;
        }
    }

    /**
     * The renderer is only used to paint table cells, so revalidation,
     * repainting and property change events are not passed on.
     */
    public void revalidate() {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    public void repaint(Rectangle r) {}
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {}
    public void firePropertyChange(String propertyName, short oldValue, short newValue) {}
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {}
    public void firePropertyChange(String propertyName, long oldValue, long newValue) {}
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {}
    public void firePropertyChange(String propertyName, double oldValue, double newValue) {}
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}


    ///// NESTED SEGMENT CLASS ////////////////////////////////////////

    /**
     * An item rendered with its own style and, optionally, its own colour.
    **/
    public static class Segment
    {
        /**
         * These fields are read directly by the renderer. A constructor without a style gives
         * plain text, and one without a colour uses the row colour.
         */
        Object text;
        int style  = STYLE_PLAIN;
        Color color = null;

        public Segment(Object item, int style)
        {
            this.text = item;
            this.style = style;
        }

        public Segment(Object item, Color color)
        {
            this.text = item;
            this.color = color;
        }

        public Segment(Object item, int style, Color color)
        {
            this.text = item;
            this.style = style;
            this.color = color;
        }
    }
}
