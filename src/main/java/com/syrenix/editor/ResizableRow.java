/*
 * A row whose height comes from a ValueModel length. It is drawn with an outer border and a
 * default inner border, and it can be resized by dragging its top or bottom handle. The label
 * shown during a resize gives the height, without the inner border, in the current length unit.
 * setSizeFor writes the rounded value back, marks the window unsaved and refreshes the row. The
 * row acts as its own ElementView, panel and row.
 */
package com.syrenix.editor;

import com.syrenix.element.StyledElement;
import com.syrenix.element.ValueModel;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.ui.format.FormattingPage;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.border.Border;

class ResizableRow extends Row
implements ElementView {
	
	private ValueModel	valueModel;
	
	private Border outerBorder;
	private Border innerBorder;
	
	protected void init(AreaPanel owner, StyledElement model) {
		super.init(owner, model);
		// The model must be a ValueModel, or the cast fails. The two borders are kept apart
		// because the inner-location methods subtract only the outer insets, while the height
		// label and setSizeFor subtract only the inner ones.
		this.valueModel = (ValueModel)model;
		outerBorder = createBorder();
		innerBorder = createDefaultBorder();
		setBorder(SwingUtils.combineBorders(outerBorder, innerBorder));
		setOpaque(false);
	}

	protected void onInitialized() {
		LengthUnit units = getContext().getLengthUnit();
		// A newly initialized row starts at 20 screen pixels, converted to the current unit and
		// rounded.
		float d = units.roundValue(units.fromScreenPixels(20));
		valueModel.setValue(d);
	}
	
	public Dimension getPreferredSize() {
		int height = getContext().scaleToPixels(
				valueModel.getLength());
		// The height is kept at least 2 pixels, so a zero length still gives 2 plus the vertical
		// insets. A width of 0 leaves the width to the layout.
		if(height <= 2) height = 2;
		Insets insets = getInsets();
		return new Dimension(
				0, height + insets.top + insets.bottom);
	}

	protected TabbedDialog createPropertiesDialog(String title) {
		MainWindow context = getContext();
		TabbedDialog dialog = new TabbedDialog(context, title);
		dialog.addPage(new ComponentPanel(
				context, valueModel, isNew));
		dialog.addPageWithFlag(new FormattingPage(
				context, valueModel), isNew);
		return dialog;
	}
	
	ElementView createView() {
		return this;
	}

	public Row getRow() {
		return this;
	}

	public JComponent getPanel() {
		return this;
	}

	public void applyState(boolean enabled) {
		revalidate();
	}
	
	public int getHorizontalInsets() {
		Insets insets = getInsets();
		return insets.left + insets.right;
	}

	public Point getInnerLocation() {
		Insets insets = outerBorder.getBorderInsets(this);
		return new Point(insets.left, insets.top);
	}

	public Dimension getInnerSize() {
		Dimension size = new Dimension(getSize());
		Insets insets = outerBorder.getBorderInsets(this);
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		return size;
	}
	
	/**
	 * Height adjustment
	 */
	public boolean isEnabledAt(int offset) {
		// Only the top and bottom handles are active, so only the height can be dragged.
		return ResizeDragHandler.isTopBottomHandle(offset);
	}

	public Dimension getPreferredSizeAt(int offset) {
		return new Dimension(0, getOwnerComponent().getSize().height);
	}

	public String getTextFor(int offset, Dimension size) {
		Insets insets = innerBorder.getBorderInsets(this);
		int height = size.height - insets.top - insets.bottom;
		
		LengthUnit units = getContext().getLengthUnit();
		float d = units.roundValue(units.fromScreenPixels(height));
		// When not dragging, a rounded value that matches the stored length at toInchesInt
		// granularity is replaced by the stored value. This way the label shows the exact saved
		// height rather than one recomputed from pixels.
		if(!mouseHandler.isDragging()) {
			float value = valueModel.getLength();
			int i = units.toInchesInt(d);
			if(i == units.toInchesInt(value)) {
				d = value;
			}
		}
		return
		Messages.format(
				"Height: %1% %2%",
				Messages.formatNumber(d),
				units.toString());
	}

	public void setSizeFor(int offset, Dimension size) {
		Insets insets = innerBorder.getBorderInsets(this);
		int height = size.height - insets.top - insets.bottom;

		MainWindow window = getContext();
		LengthUnit units = window.getLengthUnit();
		
		float d = units.roundValue(units.fromScreenPixels(height));

		int i = units.toInchesInt(d);
		// If the rounded height is unchanged at toInchesInt granularity, the method returns early,
		// so the model is not rewritten and the window is not marked unsaved.
		if(i == units.toInchesInt(valueModel.getLength())) return;

		valueModel.setValue(d);
		window.markUnsaved();

		refreshRow();
	}
}
