/*
 * A row in an area view whose height is the model's spacing and is changed by dragging, and it
 * serves as its own CellView. bind stacks an outer border and a default inner border. getOrigin
 * and getAvailableSize subtract only the outer insets, while the label and resize code subtracts
 * only the inner ones from the dragged size. A new row starts at 20 screen pixels in the current
 * unit.
 */
package com.syrenix.ui;

import com.syrenix.formatting.FormattingPage;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.element.StyledElement;
import com.syrenix.element.ValueModel;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.border.Border;

class RowHeightPanel extends AreaRowView2 implements CellView {
	private ValueModel rowModel;
	private Border outerBorder;
	private Border innerBorder;

	protected void bind(RowsPanel r, StyledElement m) {
		super.bind(r, m);
		rowModel = (ValueModel) m;
		outerBorder = createBorder();
		innerBorder = createDefaultBorder();
		setBorder(SwingUtils.joinBorders(outerBorder, innerBorder));
		setOpaque(false);
	}

	/**
	 * The 20 pixels are converted to the measure unit and rounded before being stored.
	 */
	protected void onInit() {
		LengthUnit mu = getContext().getMeasureUnit();
		float h = mu.roundValue(mu.fromScreenPixels(20));
		rowModel.setSpacing(h);
	}

	/**
	 * Width 0 leaves the width to the layout. A spacing of 2 pixels or less shows as 2, so a
	 * 1-pixel spacing with insets 2 and 2 gives 6.
	 */
	public Dimension getPreferredSize() {
		int h = getContext().toPixels(rowModel.getSpacing());

		if (h <= 2) {
			h = 2;
		}

		Insets in = getInsets();

		return new Dimension(0, h + in.top + in.bottom);
	}

	protected TabbedDialog createPropertiesDialog(String t) {
		AppContext ctx = getContext();
		TabbedDialog dlg = new TabbedDialog(ctx, t);
		dlg.addPage(new ComponentPanel(ctx, rowModel, newMode));
		dlg.setPageEnabled(new FormattingPage(ctx, rowModel),
			newMode);

		return dlg;
	}

	CellView createRenderer() {
		return this;
	}

	public AreaRowView2 getRowView() {
		return this;
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Ignores the flag and only asks for a new layout.
	 */
	public void setSelected(boolean selected) {
		revalidate();
	}

	public int getLevel() {
		Insets in = getInsets();

		return in.left + in.right;
	}

	public Point getOrigin() {
		// insets of the outer border only
		Insets in = outerBorder.getBorderInsets(this);

		return new Point(in.left, in.top);
	}

	public Dimension getAvailableSize() {
		Dimension d = new Dimension(getSize());
		// insets of the outer border only
		Insets in = outerBorder.getBorderInsets(this);
		d.width -= in.left + in.right;
		d.height -= in.top + in.bottom;

		return d;
	}

	public boolean isEditableAt(int index) {
		return Overlay.isEditableIndex(index);
	}

	public Dimension getIconSize(int index) {
		JComponent c = getContainer();

		return new Dimension(0, c.getSize().height);
	}

	/**
	 * The dragged size minus the inner insets is converted and rounded, so 30 pixels with insets 2
	 * and 2 measures 26. During a drag, a value that matches the stored spacing by toInchesInt
	 * shows the stored spacing instead.
	 */
	public String getLabelText(int index, Dimension size) {
		Insets in = innerBorder.getBorderInsets(this);
		int h = size.height - in.top - in.bottom;
		LengthUnit mu = getContext().getMeasureUnit();
		float rh = mu.roundValue(mu.fromScreenPixels(h));

		// to avoid rounding errors
		if (!dragHandler.isIdle()) {
			float tmp = rowModel.getSpacing();

			if (mu.toInchesInt(rh) == mu.toInchesInt(tmp)) {
				rh = tmp;
			}
		}

		return Messages.format("Height: %1% %2%", Messages.formatNumber(rh),
			mu.toString());
	}

	/**
	 * The model changes and the document is marked modified only when the new height differs from
	 * the stored one by toInchesInt, so a drag that rounds to the same value leaves the model
	 * untouched.
	 */
	public void setLabelSize(int index, Dimension size) {
		Insets in = innerBorder.getBorderInsets(this);
		int h = size.height - in.top - in.bottom;
		AppContext ctx = getContext();
		LengthUnit mu = ctx.getMeasureUnit();
		float rh = mu.roundValue(mu.fromScreenPixels(h));

		if (mu.toInchesInt(rh) != mu.toInchesInt(rowModel.getSpacing())) {
			rowModel.setSpacing(rh);
			ctx.markModified();
			refreshView();
		}
	}
}
