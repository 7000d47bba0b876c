package com.syrenix.ui;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.NamedStyle;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.ToggleLabelUI;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for named style entries, combining a style icon and a
 * toggle state shown by its label UI. Supports optional focus highlighting
 * and conditional tooltip display based on column width.
 */
public class StyledCellRenderer
									extends DefaultTableCellRenderer {

	private ToggleLabelUI rendererUI = null;
	private boolean allowFocus;
	/**
	 * Slot 0 is replaced with the current border on each call, and slot 1 adds 2 px of left
	 * padding.
	 */
	private SwingUtils.BorderCycle cellBorder;
	/**
	 * The array is indexed by NamedStyle.getKind(). A kind other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Icon[] styleIcons;


	/**
	 * Creates a StyledCellRenderer.
	 *
	 * 	parent	parent frame (used for resource loading).
	 * 	focus	whether the cell should show focus feedback.
	 */
	public StyledCellRenderer(MainWindow parent, boolean focus) {
		rendererUI = new ToggleLabelUI();
		setUI(rendererUI);
		allowFocus = focus;
		Border b = BorderFactory.createEmptyBorder(0,2,0,0);
		cellBorder = new SwingUtils.BorderCycle(new Border[] {null, b});
		styleIcons = new Icon[2];
		styleIcons[0] =
							parent.getResourceLoader().getIcon("com/syrenix/icons/dialogs/par-style.gif");
		styleIcons[1] =
							parent.getResourceLoader().getIcon("com/syrenix/icons/dialogs/char-style.gif");
	}


	/**
	 * Returns a configured renderer component for a style cell. For a
	 * <code>NamedStyle</code> value the cell shows the icon for its kind,
	 * sets the toggle state of the label UI, and shows the style name as a
	 * tooltip when <code>SwingUtils.isClipped</code> reports the cell
	 * bounds as too small. Background and foreground colors follow
	 * selection state. The default border is combined with a small left
	 * padding.
	 *
	 * 	table	the table owning this cell.
	 * 	value	the cell value.
	 * 	isSelected	whether the cell is selected.
	 * 	hasFocus	whether the cell has focus; ignored when focus is not
	 * 	        allowed by this renderer.
	 * 	row	the row index.
	 * 	column	the column index.
	 * 	return the cell renderer component.
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int  row, int  column) {
		// Focus is passed on only when this renderer allows it; otherwise the superclass never
		// paints a focus border.
		Component component = super.getTableCellRendererComponent(table, value,
														isSelected, hasFocus && allowFocus, row, column);
		// This must follow the superclass call, which sets the border for the current selection
		// and focus state.
		cellBorder.setBorderAt(0, getBorder());
		setBorder(cellBorder);
		if (value instanceof NamedStyle) {
			NamedStyle  s = (NamedStyle)value;
			setIcon(styleIcons[s.getKind()]);
			rendererUI.setChecked(s.hasExplicitFormat());
			java.awt.Rectangle r = table.getCellRect(row, column, false);
			r.width -= 4;
			setToolTipText(SwingUtils.isClipped(this, r)
						? s.getName() : null);
		}
		else {
			// One renderer paints every cell, so the icon, check state and tooltip are reset here.
			// Without this, values from the previous NamedStyle cell would show.
			setIcon(null);
			rendererUI.setChecked(false);
			setToolTipText(null);
		}
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		return component;
	}


}
