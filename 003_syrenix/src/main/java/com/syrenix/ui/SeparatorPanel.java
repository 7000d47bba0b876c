/*
 * Draws a horizontal separator row for a ColoredSection. bind keeps the bound area as that section
 * and makes the panel transparent, and setSelected recomputes the line thickness. paintComponent
 * then draws a solid, double or painter-styled line in the section's color, centred vertically.
 * The preferred height and the drawing both depend on lineThickness, which stays 0 until
 * setSelected has run.
 */
package com.syrenix.ui;

import com.syrenix.util.Messages;
import com.syrenix.formatting.FormattingOptionsPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.element.StyledElement;
import com.syrenix.element.ColoredSection;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

class SeparatorPanel extends AreaRowView2 {

    private ColoredSection separator;
    private int lineThickness;

    @Override
    protected void bind(RowsPanel rows, StyledElement areaValue) {
        super.bind(rows, areaValue);
        this.separator = (ColoredSection) this.area;
        setOpaque(false);
    }

    @Override
    protected void onInit() {
    }

    public Dimension getPreferredSize() {
        return new Dimension(0, lineThickness + 2);
    }

    protected void paintComponent(Graphics gr) {
        Dimension d = getSize();
        Insets    m = getInsets();

        // The line is centred vertically in the area inside the insets. Offsets other than 1 to 4
        // draw nothing.
        int w = d.width - m.left - m.right;
        int x = m.left;
        int y = m.top + (d.height - m.top - m.bottom - lineThickness) / 2;

        gr.setColor(separator.getColor());

        switch (separator.getOffset()) {
            case 1:
                gr.fillRect(x, y, w, lineThickness);
                break;
            case 2:
                // double line
                int dy = lineThickness / 3;
                if (lineThickness % 3 == 2) {
                    ++y;
                }

                gr.fillRect(x, y, w, dy);
                gr.fillRect(x, y + dy + dy, w, dy);
                break;
            case 3:
                SwingPainter.paintHorizontal(
                    gr, x, y, w, lineThickness);
                break;
            case 4:
                SwingPainter.paintHorizontalStyled(
                    gr, x, y, w, lineThickness);
                break;
        }
    }

    public void setSelected(boolean selected) {
        // With the flag set, the thickness is the section's scale in pixels, at least 3 for a
        // double line so each band gets a pixel and at least 1 otherwise. Without the flag, fixed
        // defaults of 6 or 2 apply.
        if (separator.hasFlag(0x10000002)) {
            int thickness = getContext().toPixels(separator.getScale());
            lineThickness = Math.max(thickness,
                (separator.getOffset() == 2) ? 3 : 1);
        }
        else {
            lineThickness = (separator.getOffset() == 2) ? 6 : 2;
        }

        super.setSelected(selected);
    }

    protected TabbedDialog createPropertiesDialog(String title) {
        AppContext context = getContext();
        TabbedDialog tabsDlg =
            new TabbedDialog(context, title);

        // The component page is always added, while the formatting page's enabled state follows
        // newMode.
        tabsDlg.addPage(
            new ComponentPanel(context, separator, newMode));

        tabsDlg.setPageEnabled(
            new FormattingOptionsPage(context, separator),
            newMode);

        return tabsDlg;
    }

    public void refresh() {
        getRootView().updateItem(renderer);
    }

    public void setLabelSize(int labelIndex, Dimension contentSize) {
    }

    public Dimension getIconSize(int labelIndex) {
        return null;
    }

    public String getLabelText(int labelIndex, Dimension contentSize) {
        return Messages.EMPTY;
    }
}
