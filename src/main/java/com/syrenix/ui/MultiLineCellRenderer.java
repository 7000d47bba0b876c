/*
 * A table cell renderer that expects each cell value to be a Vector and draws its entries as
 * stacked lines, one ToggleLabel per entry in a panel laid out by StackLayout. An entry may be any
 * object, an Icon, or a StyledText that carries a style mask and an optional colour. The bold and
 * italic bits of the mask pick a cached font, and the underline bit sets the label's checked
 * state. Labels are created as needed and hidden when a later cell has fewer lines, so the panel
 * keeps as many labels as the largest cell seen. Repaint, revalidate and property change events
 * are suppressed, and validation runs at most once per rendered cell.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.util.StackLayout;
import com.syrenix.util.ToggleLabel;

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

public class MultiLineCellRenderer
    extends JPanel
    implements TableCellRenderer {

    public static final int ALIGN_LEFT= 0,
                            ALIGN_CENTER= 1,
                            ALIGN_RIGHT= 2;

    /**
     * Bold and italic reuse the AWT style bits. Underline takes bit 4, which pickFont does not
     * test, so it never reaches deriveFont.
     */
    public static final int STYLE_PLAIN= Font.PLAIN,
                            STYLE_BOLD= Font.BOLD,
                            STYLE_ITALIC= Font.ITALIC,
                            STYLE_UNDERLINE= 0x4;

    private JPanel rowPanel;
    private StackLayout rowLayout;
    /**
     * This flag is cleared at the end of each getTableCellRendererComponent call and set by the
     * first validate that follows, so each rendered cell is laid out once.
     */
    private boolean validating= false;

    // Fonts
    private Font plainFont= null, 
                 italicFont= null,
                 boldFont= null,
                 boldItalicFont= null;
/**
 * A line value with a style and an optional color.
 */
    public static class StyledText {
        Object text;
        /**
         * A StyledText built without a style stays plain, and one built without a colour falls
         * back to the table's foreground.
         */
        int style= STYLE_PLAIN;
        Color color= null;
        
        public StyledText(Object text, int style) {
            this.text= text; this.style= style;
        }
        
        public StyledText(Object text, Color color) {
            this.text= text; this.color= color;
        }
        
        public StyledText(Object text, int style, Color color) {
            this.text= text; this.style= style; this.color= color;
        }
    }
    
    public MultiLineCellRenderer() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        rowLayout= new StackLayout();
        rowPanel= new JPanel(rowLayout);
        rowPanel.setOpaque(false);
        add(rowPanel, BorderLayout.NORTH);
    }
/**
 * Adds missing line labels or hides the surplus ones.
 */
    private void ensureCellCount(JTable table, int line) {
        int linesCount= rowPanel.getComponentCount();
        int i= line;
        if (line > linesCount) {
            i= line - linesCount;
            while (--i >= 0) {
                ToggleLabel rowCell= new ToggleLabel();
                rowCell.setFont(table.getFont());
                rowCell.setEnabled(isEnabled());
                rowCell.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                rowPanel.add(rowCell);
            }
        }
        else if (line < linesCount) {
            // Surplus labels from index line upward are hidden, not removed. When line equals the
            // current count, nothing changes.
            i= linesCount;
            while (--i >= line)
                rowPanel.getComponent(i).setVisible(false);
        }
    }
    
    public void setSpacing(int spacing) {
        rowLayout.setAlignment(spacing);
    }

    /**
     * Labels that already exist follow the new state. Labels created later copy isEnabled() when
     * ensureCellCount builds them.
     */
    public void setEnabled(boolean enabled) {
        int i= rowPanel.getComponentCount();
        while (--i >= 0)
            rowPanel.getComponent(i).setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Each font is derived from the given table's font the first time its style is needed. It is
     * then kept in one of the four fields and reused on every later call. For example, style 3
     * (bold and italic) returns boldItalicFont.
     */
    private Font pickFont(JTable table, int style) {
        Font font= null;
        if ((style & STYLE_ITALIC) != 0) {
            if ((style & STYLE_BOLD) != 0) {
                if (boldItalicFont == null)
                    boldItalicFont= table.getFont().deriveFont(STYLE_BOLD | STYLE_ITALIC);
                font= boldItalicFont;
            }
            else {
                if (italicFont == null)
                    italicFont= table.getFont().deriveFont(STYLE_ITALIC);
                font= italicFont;
            }
        }
        else if ((style & STYLE_BOLD) != 0) {
            if (boldFont == null)
                boldFont= table.getFont().deriveFont(STYLE_BOLD);
            font= boldFont;
        }
        else {
            if (plainFont == null)
                plainFont= table.getFont();
            font= plainFont;
        }
        return font;
    }
            
    public Component getTableCellRendererComponent(JTable table, Object value,
                      boolean isSelected, boolean hasFocus, int row, int column) {
        Color foreground;
        if (isSelected) {
            foreground = table.getSelectionForeground();
            setBackground(table.getSelectionBackground());
        }
        else {
            foreground = table.getForeground();
            setBackground(table.getBackground());
        }
        
        // The value must be a Vector of line entries; the cast and size call expect one.
        Vector lines = (Vector) value;
        int linesCount = lines.size();
        int i;
        if (linesCount > 0) {
            ensureCellCount(table, linesCount);
            i = linesCount;
            while (--i >= 0) {
                // Entries are applied from the last index down to 0. Label i shows entry i and is
                // made visible again in case an earlier, shorter cell hid it.
                ToggleLabel cellValue = (ToggleLabel) rowPanel.getComponent(i);
                Object cellText = lines.get(i);
                int style = STYLE_PLAIN;
                Color color = null;
                if (cellText instanceof StyledText) {
                    StyledText styledText = (StyledText) cellText;
                    style = styledText.style;
                    cellText = styledText.text;
                    if (styledText.color != null)
                        color= styledText.color;
                }
                // For an icon entry, the text is cleared and the StyledText colour is not applied.
                // The same icon is used for the disabled state so it does not change when
                // disabled.
                if (cellText instanceof Icon) {
                    cellValue.setIcon((Icon) cellText);
                    cellValue.setDisabledIcon((Icon) cellText);
                    cellValue.setText(null);
                }
                else {
                    // A null entry is shown as Messages.EMPTY.
                    cellValue.setText((cellText != null) ? cellText.toString() : Messages.EMPTY);
                    cellValue.setIcon(null);
                    cellValue.setDisabledIcon(null);
                    cellValue.setForeground((color != null) ? color : foreground);
                }
                cellValue.setFont(pickFont(table, style));
                cellValue.setChecked((style & STYLE_UNDERLINE) != 0);
                cellValue.setVisible(true);
            }
        }
        else {
            // An empty Vector is drawn as one blank plain label, so the row still shows a single
            // line.
            ensureCellCount(table, 1);
            ToggleLabel cellValue= (ToggleLabel) rowPanel.getComponent(0);
            cellValue.setText(Messages.EMPTY);
            cellValue.setIcon(null);
            cellValue.setDisabledIcon(null);
            cellValue.setForeground(foreground);
            cellValue.setFont(pickFont(table, STYLE_PLAIN));
            cellValue.setChecked(false);
            cellValue.setVisible(true);
        }
        // Clearing the flag lets the next validate lay out the panel for the values just set.
        validating= false;
        return this;
    }
/**
 * Validates once after each call of 'getTableCellRendererComponent'.
 */
    public void validate() {
        if (!validating) {
            super.validate();
            validating= true;
        }
    }
/**
 * Deny revalidation.
 */
    public void revalidate() { }
/**
 * Deny repaint.
 */
    public void repaint(long tm, int x, int y, int width, int height) { }
/**
 * Deny repaint.
 */
    public void repaint(Rectangle r) { }
/**
 * Deny propertyChange maintenance.
 */
    protected void firePropertyChange(String propertyName, Object oldValue,
                                      Object newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, char oldValue, char newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, short oldValue, short newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, long oldValue, long newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, float oldValue, float newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, double oldValue, double newValue) { }
/**
 * Deny propertyChange maintenance.
 */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) { }
}
