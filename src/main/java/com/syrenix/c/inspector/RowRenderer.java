/*
 * Renders the name column as a panel with the row label in the centre and an optional units label
 * on the right. renderRow indents by nesting depth through the left inset of a blank icon held in
 * a composite icon. Rows with children get a toggle icon showing their on or off state, and each
 * row's font comes from its attribute's mode bits. The same renderRow step serves drawing and
 * width measurement. getTableCellRendererComponent adds a tooltip only when the label text is
 * clipped, and isOverIcon hit-tests the toggle area using the same indentation arithmetic.
 */
package com.syrenix.c.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.syrenix.util.BlankIcon;
import com.syrenix.util.CompositeIcon;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.ToggleIcon;
import com.syrenix.model.Attribute;
import com.syrenix.model.Option;

/**
 * The <code>RowRenderer</code> class is used by the {@link PropertyInspector}
 * for rendering rows that can be expanded and collapsed. It has two parts: (1) the row name that may be shown with an
 * indenting depending on the nesting level, and if the row is expandable, a toggling icon,
 * and (2) a units label drawn to the right edge. The
 * units label is only visible if the row has units.
 */


final class RowRenderer extends JPanel implements TableCellRenderer {

    /**
     * Shared spacing, used for the panel's left border, the icon-text gap, each indentation slot
     * and the hit-test tolerance in isOverIcon.
     */
    private static final int PADDING = 4;
    private PropertyInspector table; 
    
    private JLabel label;
    private JLabel extraLabel;

    private Font plainFont, boldFont, italicFont, boldItalicFont;
    
    private BlankIcon icon;
    private CompositeIcon iconHolder;
    private Icon checkedIcon, uncheckedIcon;
    /**
     * iconSlotWidth is one indentation level: the wider toggle icon plus PADDING.
     */
    private int iconWidth, iconSlotWidth;
    
    
    RowRenderer(PropertyInspector table) {
        this.table = table; 
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, PADDING, 0, 2));

        label = new JLabel();
        label.setIconTextGap(PADDING);
        
        this.plainFont = table.getFont().deriveFont(Font.PLAIN);
        this.boldFont = plainFont.deriveFont(Font.BOLD);
        this.italicFont = plainFont.deriveFont(Font.ITALIC);
        this.boldItalicFont = plainFont.deriveFont(Font.BOLD|Font.ITALIC);
        
        //extra label is for units
        this.extraLabel = new JLabel();
        this.extraLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        this.extraLabel.setFont(plainFont);
        this.extraLabel.setForeground(new Color(0x666699));
        
        add(label, BorderLayout.CENTER);
        add(extraLabel, BorderLayout.EAST);
        
        icon = new BlankIcon();
        icon.width = 1;
        iconHolder = new CompositeIcon();
        // The blank icon is the holder's first entry; renderRow calls truncate(1) before each row
        // and then may add a toggle icon.
        iconHolder.add(icon);
        
        checkedIcon = new ToggleIcon(true);
        uncheckedIcon = new ToggleIcon(false);
        // Both toggle states are measured with the wider width, so indentation does not shift when
        // a row is switched on or off.
        iconWidth = Math.max(checkedIcon.getIconWidth(), uncheckedIcon.getIconWidth());
        iconSlotWidth = iconWidth + PADDING;
    }


    /**
     * Mode bit 4 counts as bold for expandable rows. Mode 6 thus becomes 7 and gives bold italic
     * for an expandable row, but only italic otherwise.
     */
    private Font fontFor(Attribute attr, boolean expandable) {
        int m = attr.getMode(); 
        if (expandable && (m & 4) != 0) {
            m |= 1;
        }
        
        // bit 1 selects bold, bit 2 selects italic
        Font f = plainFont;
        if ((m & 1) != 0) {
            f = ((m & 2) != 0) ? boldItalicFont : boldFont;
        }
        else {
            if ((m & 2) != 0) {
                f = italicFont;
            }
        }
        return f;
    }

    
    private void renderRow(PropertyRow pr) {
        Attribute a = pr.property;
        
        // With toggle icons 9 pixels wide, iconSlotWidth is 13, so a row at depth 2 shifts by 26
        // pixels.
        final int shift = pr.depth * iconSlotWidth;
        iconHolder.truncate(1);


        // render label
        label.setText(pr.getDisplayName());

        CompositeIcon icf = iconHolder; //normally the node icon renderer
        String extra = null;
        
        if (pr.hasValue()) {
            
            if (pr.canEdit() && pr.hasChildren()) {
                label.setFont(fontFor(a, true));
                icon.leftInset = shift; // indent from left
                iconHolder.setToggleIcon(a.isOn() ? checkedIcon : uncheckedIcon);
            } else {
                label.setFont(fontFor(a, false));
                if (shift > 0) {
                    // Nested rows without a toggle are pushed a further iconWidth to the right, so
                    // their label begins where it would after a toggle icon at that depth. The
                    // icon is refreshed only when the inset actually changes.
                    int sc = shift + iconWidth;
                    if (icon.leftInset != sc) {
                        icon.leftInset = sc;
                        iconHolder.refresh();
                        
                    }
                } else {
                    // Top-level rows without a toggle get no icon at all.
                    icf = null;
                }
            }
            label.setForeground(table.getTextColor());
            
            // render units
            Option dd = pr.getDescriptor();
            // Limit 2 shows the customizer's unit name in parentheses. Otherwise width codes 3, 2
            // and 1 give px, pt and %, and any other code shows no units.
            if (dd.getLimit() == 2) {
                extra = Messages.format("(%1%)", table.getCustomizer().toString()); 
            } else {
                switch (dd.getWidth()) {
                case 3 :
                    extra = "(px)";
                    break;
                case 2 :
                    extra = "(pt)";
                    break;
                case 1 :
                    extra = "%";
                    break;
                }
            }
            
        } else {
      	    
            //render group row
            icon.leftInset = shift; // indent from left
            // Group rows always get a toggle and are drawn in the table's selection colour.
            iconHolder.setToggleIcon(a.isOn() ? checkedIcon : uncheckedIcon);
            
            label.setFont(fontFor(a, true));
            label.setForeground(table.getSelectionColor());
        }
        
        //set icon
        if (pr.isEnabled()) {
            label.setEnabled(true);
            label.setIcon(icf);
        } else {
            // A disabled label paints its disabled icon, so the indentation icon is placed there.
            label.setEnabled(false);
            label.setDisabledIcon(icf);
        }

        //set units
        extraLabel.setText(extra);
        // Hidden when there are no units, so the east slot takes no width.
        extraLabel.setVisible(extra != null);
    }

    public Component getTableCellRendererComponent(JTable tab, Object obj,
                                                boolean isSel, boolean hasFoc, 
                                                int row, int col) {
        PropertyRow pr = (PropertyRow)obj;

        renderRow(pr);
        if (table.getLabelColor() != null) setBackground(table.getLabelColor());

        // set tooltip
        Rectangle rect = table.getCellRect(pr.rowIndex, 0, false);
        // The cell width minus the units label and the panel insets is the room left for the
        // label; the full text becomes the tooltip only if it does not fit.
        if (extraLabel.isVisible()) {
            rect.width -= extraLabel.getPreferredSize().width;
        }
        Insets ins = getInsets();
        rect.width -= (ins.left + ins.right);
        setToolTipText(SwingUtils.isClipped(label, rect) ? label.getText() : null);

        return this;

    }
    
    int getPreferredWidth(PropertyRow pr) { 
        // Reuses renderRow, so the measured width matches what is drawn.
        renderRow(pr);
        return getPreferredSize().width;
    }

    /*
     * Validates the subtree directly under the tree lock.
     */
    public void validate() {
        synchronized (getTreeLock()) {
            validateTree();
        }
    }


    
    /**
     * Hits lie within PADDING on either side of the toggle icon. For a cell at x 0, depth 1, a
     * 13-pixel slot and a 9-pixel icon, the icon starts at 17, so x from 13 to 30 counts.
     */
    boolean isOverIcon(Point xy, int row, int col, PropertyRow pr) {
    	if (col != 0) return false;
    	
        Rectangle cellRect = table.getCellRect(row, col, false);
        int x = cellRect.x + pr.depth * iconSlotWidth + PADDING; // icon start
        
        //count cell padding
        return (xy.x >= x - PADDING) && (xy.x <= x + iconWidth + PADDING);
    }

}
