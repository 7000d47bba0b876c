/*
 * Edits an integer level property through a combo box whose entries are each drawn in a color
 * picked for that level. On loadRow, the row's allowed values go both to the combo's selection
 * model and to a private renderer. The renderer looks up each level's color through
 * Constants.LEVEL_COLOR_INDEX and its label through Constants.LEVEL_LABELS. For levels 3 and 18 it
 * appends a bracketed second label, then paints the two parts in two different colors.
 */
package com.syrenix.ui.style;

import com.syrenix.c.inspector.IntComboEditor;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.element.Constants;
import com.syrenix.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combobox editor that renders each level label in its own color.
 */
public final class StyleColorCombo extends IntComboEditor {
    /**
     * Color table indexed by the entries of Constants.LEVEL_COLOR_INDEX; paint also uses indices 2
     * and 5 directly for the two-color levels.
     */
    static final Class TYPE = new StyleColorCombo().getClass();

    private static final Color[] COLORS = new Color[] { Color.black,
            Color.black, new Color(0x333399), new Color(0x8000),
            new Color(0x993333), new Color(0x996600),
            new Color(0x8000) };

    private ColorCellRenderer cellRenderer;

    /**
     * Initialization method
     */
    public void initialize(PropertyInspector view) {
        super.initialize(view);
        // The renderer is kept in a field because loadRow passes it the allowed levels, so
        // initialize must run before the first loadRow.
        comboBox.setRenderer(cellRenderer = new ColorCellRenderer(comboBox));
        comboBox.setFont(comboBox.getFont().deriveFont(Font.ITALIC));
    }

    /**
     * @override
     */
    public void loadRow(PropertyRow row) {
        super.loadRow(row);

        // The renderer falls back to the first entry of this array when a cell value is not an
        // Integer, so the array needs at least one element.
        int[] values = row.getAllowedValues();
        cellRenderer.setLevels(values);

        // selection model of the component should have the values too
        setAllowedValues(values);
    }

    /**
     * Renders level values in their colors
     */
    private static class ColorCellRenderer extends DefaultListCellRenderer {

        private JComboBox combo;
        /**
         * Starts as level 0 so cells can be rendered before the first setLevels call.
         */
        private int[] levels = new int[] { 0 };
        private int level;
        private Color color;

        /**
         * Preferred size of the bare label for levels 3 and 18, measured before the bracketed
         * suffix is added; paint clips to it.
         */
        private int height;
        private int width;

        ColorCellRenderer(JComboBox combo) {
            this.combo = combo;
        }

        void setLevels(int[] levels) {
            this.levels = levels;
        }

        /**
         * @override
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // A non-Integer value, such as an empty selection, is shown as the first allowed
            // level.
            level = (value instanceof Integer ? ((Integer) value).intValue()
                    : levels[0]);

            color = COLORS[Constants.LEVEL_COLOR_INDEX[level]];
            String label = Constants.LEVEL_LABELS[level];

            switch (level) {
            case 3:
            case 18:
                // The plain label is rendered once only to measure it; the returned component is
                // discarded.
                Dimension d = super.getListCellRendererComponent(list, label,
                        index, isSelected, cellHasFocus).getPreferredSize();

                width = d.width;
                height = d.height;

                // For example, level 3 becomes its own label followed by two spaces and the
                // level-8 label in square brackets.
                label = Messages.format("%1%  [%2%]", label,
                        Constants.LEVEL_LABELS[8]);
                break;

            case 17:
                // Level 17 takes a fixed color in place of its table color.
                color = COLORS[5];
                break;
            }

            return super.getListCellRendererComponent(list, label.toString(),
                    index, isSelected, cellHasFocus);
        }

        /**
         * @override
         */
        public void paint(Graphics g) {
            if (combo.isEnabled()) {
                setForeground(color);
                // For levels 3 and 18 the first paint draws the whole text in the level color. The
                // final paint is then clipped to the measured label and recolored, so only the
                // bracketed suffix keeps the level color. A disabled combo skips this and paints
                // once with the default foreground.
                switch (this.level) {
                case 3:
                    super.paint(g);
                    g.setClip(0, 0, width, height);
                    setForeground(COLORS[2]);
                    break;

                case 18:
                    super.paint(g);
                    g.setClip(0, 0, width, height);
                    setForeground(COLORS[5]);
                    break;
                }
            }
            super.paint(g);
        }
    }
}
