/*
 * Wraps a row view in a three-layer compound border (the row's own border, a margin border and a
 * spacing border) and, for format kind 16, a west-side marker showing a bullet icon or a numbering
 * label. setSelected drives the layout: it resets the extra pixel insets, lets the owner adjust
 * them, lets updateMarker add an indent or show the marker, then recalculateMargins converts the
 * model margins to pixels for the margin border. The CellView methods expose one drag handle per
 * side (0 top, 1 bottom, 2 right, 3 left). setLabelSize converts a dragged size back into model
 * units and commitMargins writes it to the node or to the enclosing document's format. margins and
 * marginInsets stay null until recalculateMargins has run, so setSelected must precede
 * getIconSize, getLabelText and setLabelSize.
 */
package com.syrenix.ui;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.StyledElement;
import com.syrenix.section.DelimiterNames;
import com.syrenix.element.FormulaControl;
import com.syrenix.section.ElementFlags;
import com.syrenix.element.Bounds;
import com.syrenix.gui.components.BulletIcon;
import com.syrenix.gui.components.ScriptLabel;
import com.syrenix.gui.components.SwingPainter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Wraps a row view with a border that shows its margins and, for lists, the
 * list number or bullet marker.
 */
class MarginPanel extends BaseCell implements CellView {
	private AreaRowView2 element;
	private StyledElement node;
	/**
	 * Pixel additions beyond the model margins; updateMarker can add 24 to left, and the owner may
	 * change both sides before that.
	 */
	private Insets extraInsets = new Insets(0, 0, 0, 0);
	private Border outerBorder;
	private Border innerBorder;
	private Border spacingBorder;
	/**
	 * Indexed by a numbering kind's position in DelimiterNames.NUMBERING_STYLES; position 0 is the
	 * fallback when the kind is not found.
	 */
	private static final String[] LIST_MARKERS = { "#.", "I.", "i.", "A.", "a." };
	private ScriptLabel markerLabel = null;
	private JPanel markerPanel = null;
	private BulletIcon bulletIcon = null;
	private Border wideBorder;
	private Border narrowBorder;
	/**
	 * Pixel form of margins plus extraInsets; the margin border reports zero insets while this is
	 * null.
	 */
	private Insets marginInsets = null;
	/**
	 * Margins in model units, rebuilt per format kind by recalculateMargins and changed one side
	 * at a time by setLabelSize.
	 */
	private Bounds margins;

	MarginPanel(AreaRowView2 row) {
		element = row;
		node = row.area;
		initMouse();
		setLayout(new BorderLayout());
		add(row, BorderLayout.CENTER);
		// The margin border sits between the row's own border and the spacing border, so getOrigin
		// and getAvailableSize can merge just the first two.
		outerBorder = row.createBorder();
		innerBorder = createMarginBorder();
		spacingBorder = createSpacedBorder(0, 1);
		setBorder(SwingUtils.createCompoundBorder(outerBorder, innerBorder, spacingBorder));
	}

	@Override
	public AppContext getContext() {
		return element.getContext();
	}

	@Override
	public RootView getRootView() {
		return element.getRootView();
	}

	@Override
	public void registerWithOwner() {
		getContext().register((ModelHolder) element);
	}

	public AreaRowView2 getRowView() {
		return element;
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Both sides are zeroed before the owner applies its insets and before updateMarker runs, so
	 * the 24-pixel indent is added once per call and not accumulated.
	 */
	public void setSelected(boolean flag) {
		RowsPanel panel = element.getList();

		setBackground(panel.getBackground());
		extraInsets.left = 0;
		extraInsets.right = 0;
		panel.getOwner().applyInsets(extraInsets);
		updateMarker();
		recalculateMargins();
	}

	/**
	 * Sums the horizontal border insets and, when the marker column is shown, its width.
	 */
	public int getLevel() {
		Insets i = getInsets();
		int n = i.left + i.right;

		if ((markerPanel != null) && markerPanel.isVisible())
			n += markerPanel.getWidth();
		return n;
	}

	@Override
	public String toString() {
		return element.toString();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		element.showPopupIfTrigger(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		element.showPopupIfTrigger(e);
	}

	public void mouseClicked(MouseEvent e) {
		element.mouseClicked(e);
	}
	
	/**
	 * Built lazily on first need for kind 16; the label is centred at the top and the 24-pixel
	 * strut at the bottom keeps the column at least that wide.
	 */
	private void createMarkerPanel() {
		markerLabel = new ScriptLabel();
		markerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		wideBorder = BorderFactory.createEmptyBorder(2, 2, 2, 4);
		narrowBorder = BorderFactory.createEmptyBorder(2, 1, 2, 4);
		markerPanel = new JPanel(new BorderLayout());
		markerPanel.setOpaque(false);
		markerPanel.add(markerLabel, BorderLayout.NORTH);
		markerPanel.add(Box.createHorizontalStrut(24), 
				BorderLayout.SOUTH);
		add(markerPanel,BorderLayout.WEST);
	}

	/**
	 * Kinds 3, 7 and 18 may add a 24-pixel left indent from a boolean property. Kind 16 shows the
	 * marker and returns early so that it stays visible. Every other path falls through and hides
	 * any existing marker panel.
	 */
	private void updateMarker() {
		switch (node.getFormatKind()) {
		case 3:
		case 7:
			if ((Boolean) node.getValue(253755395))
				extraInsets.left += 24;
			break;

		case 16:
			if (markerPanel == null)
				createMarkerPanel();
			markerPanel.setVisible(true);

			FormulaControl attr = SwingPainter.findEnclosingNode((ModelHolder) element).getDocument().getFormat();
			int kind = attr.getInt(152043521);
			int markerType = attr.getInt(150994945);
			// Marker type 0 shows a bullet glyph chosen by the kind's position in BULLET_CHARS;
			// type 1 shows a numbering label; any other type leaves the label as it was.
			if (markerType == 0) { // bullet
				if (bulletIcon == null)
					bulletIcon = new BulletIcon(8, 11);
				bulletIcon.setGlyph(ArrayUtil.indexOf(
						DelimiterNames.BULLET_CHARS, kind));
				bulletIcon.setColor(attr.getColor(36700161));
				markerLabel.setBorder(narrowBorder);
				markerLabel.setIcon(bulletIcon);
				markerLabel.setText(null);
			} else if (markerType == 1) { // numbering
				markerLabel.configure(attr, false);
				markerLabel.setBorder(wideBorder);
				markerLabel.setIcon(null);
				int i = ArrayUtil.indexOf(
						DelimiterNames.NUMBERING_STYLES, kind);
				// A negative index, meaning the kind is not in NUMBERING_STYLES, falls back to the
				// first marker.
				markerLabel.setText(LIST_MARKERS[i >= 0 ? i : 0]);
			}
			return;

		case 18:
			if (SwingPainter.findEnclosingNode((ModelHolder) element)
					.getDocument().getFormat().getBoolean(153092101))
				extraInsets.left += 24;
			break;
		}
		if (markerPanel != null)
			markerPanel.setVisible(false);
	}

	private Border createMarginBorder() {
		// The insets are read on every layout rather than fixed at construction, so a new
		// marginInsets takes effect after revalidate without replacing the border.
		return new SwingUtils.InsetsBorder() {
			@Override
			public Insets getBorderInsets(Component c) {
				return (marginInsets != null) ? marginInsets : new Insets(0,
						0, 0, 0);
			}
		};
	}

	/**
	 * Chooses the margin source by format kind. Kind 8 uses an empty Bounds for data-backed rows
	 * that are not of the special type. Kind 13 drops top or bottom when the panel cannot move
	 * that way. Kind 16 mixes the enclosing format with the node's own format. Kind 18 takes left
	 * and right only.
	 */
	private void recalculateMargins() {
		AppContext context = getContext();

		switch (node.getFormatKind()) {
		case 8:
			if (element.isDataBacked() && !element.isSpecialType())
				margins = new Bounds();
			else {
				FormulaControl format = SwingPainter.findEnclosingNode(
						(ModelHolder) element).getDocument().getFormat();

				margins = new Bounds(
						format.getFloat(70254593),
						format.getFloat(70254594),
						0, 0);
			}
			break;

		case 13:
			margins = Bounds.fromProperties(SwingPainter.findEnclosingNode(
					(ModelHolder) element).getDocument().getFormat(),
					ElementFlags.DEFAULT_FLAGS);
			if (!((ControlPanel) element).canMoveUp())
				margins.top = 0;
			if (!((ControlPanel) element).canMoveDown())
				margins.bottom = 0;
			break;

		case 16:
			FormulaControl owner = SwingPainter.findEnclosingNode(
					(ModelHolder) element).getDocument().getFormat();
			FormulaControl mine = node.getFormat();

			margins = new Bounds(owner
					.getFloat(153092097), owner
					.getFloat(153092098), mine
					.getFloat(168820737), mine
					.getFloat(168820738));
			break;

		case 18:
			FormulaControl ancestor = SwingPainter.findEnclosingNode((ModelHolder) element).getDocument().getFormat();
			margins = new Bounds(
					ancestor.getFloat(153092097), 
					ancestor.getFloat(153092098),						
					0, 0);			
			break;

		default:
			margins = node.getDefaultSpacing();
		}
		// Example: if margins.left converts to 10 px and updateMarker added 24, the left inset is
		// 34; top and bottom get no extra.
		marginInsets = new Insets(context.toPixels(margins.top),
				context.toPixels(margins.left) + extraInsets.left, context
						.toPixels(margins.bottom), context.toPixels(margins.right)
						+ extraInsets.right);
		revalidate(); // resize this, then containing rows
	}

	/**
	 * Maps the format kind to the format keys for each side; a key of 0 marks a side that is not
	 * stored. The default kind hands the whole Bounds to the node and refreshes through
	 * setSelected.
	 */
	private void commitMargins() {
		int leftKey, rightKey, topKey, bottomKey;
		boolean dirty = false;

		topKey = bottomKey = 0;
		switch (node.getFormatKind()) {
		case 8:
			leftKey = 70254593;
			rightKey = 70254594;
			break;

		case 13:
			leftKey = 104857601;
			rightKey = 104857602;
			if (((ControlPanel) element).canMoveUp())
				topKey = 104857603;
			if (((ControlPanel) element).canMoveDown())
				bottomKey = 104857604;
			break;

		case 16:
			leftKey = 153092097;
			rightKey = 153092098;
			// Kind 16 also stores spacing on the node itself, and that result seeds dirty.
			dirty = node
					.applySpacing(margins, ElementFlags.SPACING_INDEXES);
			break;

		case 18:
			leftKey = 153092097;
			rightKey = 153092098;
			break;

		default:
			if (node.updateSpacing(margins)) {
				AppContext context = getContext();

				context.commitChanges();
				setSelected(false);
				element.refreshView();
			}
			return;
		}

		ModelHolder linked = SwingPainter.findEnclosingNode((ModelHolder) element);
		FormulaControl format = linked.getDocument().getFormat();
		// Each side is written only when it differs exactly from the stored float. The commit and
		// the reset of the enclosing node happen only if at least one write occurred.
		if (margins.left != format.getFloat(leftKey)) {
			format.setFloat(leftKey, margins.left);
			dirty = true;
		}
		if (margins.right != format.getFloat(rightKey)) {
			format.setFloat(rightKey, margins.right);
			dirty = true;
		}
		if (topKey != 0) {
			if (margins.top != format.getFloat(topKey)) {
				format.setFloat(topKey, margins.top);
				dirty = true;
			}
		}
		if (bottomKey != 0) {
			if (margins.bottom != format.getFloat(bottomKey)) {
				format.setFloat(bottomKey, margins.bottom);
				dirty = true;
			}
		}
		if (dirty) {
			AppContext context = getContext();

			context.commitChanges();
			linked.reset();
		}
	}

	//---------------------------------------------------------------------
	// CellView interface

	@Override
	public TreeModel2 getContainer() {
		return element.getContainer();
	}

	@Override
	public Point getOrigin() {
		// The spacing border is left out, so the origin lies just inside the margins.
		Insets i = SwingUtils.mergedInsets(this, new Border[] { outerBorder, innerBorder });

		return new Point(i.left, i.top);
	}

	@Override
	public Dimension getAvailableSize() {
		// Subtracts the same merged outer and margin insets as getOrigin, giving the content area
		// inside the margins.
		Dimension d = getSize();
		Insets i = SwingUtils.mergedInsets(this, new Border[] { outerBorder, innerBorder });

		d.width -= i.left + i.right;
		d.height -= i.top + i.bottom;
		return d;
	}

	/**
	 * Kind 13 allows the top and bottom handles only when the panel can move up or down, and
	 * always allows the two sides; kinds not listed allow no handle.
	 */
	@Override
	public boolean isEditableAt(int index) {
		boolean b = false;

		switch (node.getFormatKind()) {
		case 3:
		case 7:
			b = IndexRules.allowsIndex(index);
			break;

		case 8:
			b = IndexRules.allowsIndexOnly(index)
					&& (!element.isDataBacked() || element
							.isSpecialType());
			break;

		case 13:
			switch (index) {
			case 0:
				b = ((ControlPanel) element).canMoveUp();
				break;

			case 1:
				b = ((ControlPanel) element).canMoveDown();
				break;

			case 2:
			case 3:
				b = true;
			}
			break;

		case 16:
			b = IndexRules.allowsIndex(index);
			break;

		case 18:
			b = IndexRules.allowsIndexOnly(index);
			break;
		}
		return b;
	}

	@Override
	public Dimension getSizeFor(int index) {
		final int minWidth = node.getTypeIndex() == 7 ? 8 : 20;
		int height = -getContainer().getSize().height;
		return new Dimension(minWidth, height);
	}

	@Override
	public Dimension getIconSize(int index) {
		// Adds the margin on the handled side to the content size. The marker indent in
		// extraInsets is taken off the horizontal sides, so it never counts as margin. Example:
		// width 300, left inset 34 with 24 extra gives 310 for index 3.
		Dimension d = new Dimension(getAvailableSize());

		switch (index) {
		case 0:
			d.height += marginInsets.top;
			break;

		case 1:
			d.height += marginInsets.bottom;
			break;

		case 2:
			d.width += marginInsets.right - extraInsets.right;
			break;

		case 3:
			d.width += marginInsets.left - extraInsets.left;
		}
		return d;
	}

	@Override
	public boolean isVisibleAt(int index) {
		return true;
	}

	@Override
	public String getLabelText(int index, Dimension d) {
		com.syrenix.util.LengthUnit unit = getContext().getUnit();
		Dimension margin = getIconSize(index);
		StringBuffer text = new StringBuffer();

		switch (node.getFormatKind()) {
		case 3:
		case 8:
			text.append("Paragraph ");
			break;

		case 13:
			text.append("Table ");
			break;

		case 16:
			 switch(index) {
			 case 0:
			 case 1:
				 	text.append("List Item ");
				 	break;			 	
			 default:
				  	text.append("List ");
			 }
			 break;

		case 18:
			text.append("List ");
		}
		// d is the handle's proposed size; the margin is the difference from getIconSize. Example:
		// 310 - 300 = 10 px, converted to the current unit and rounded.
		float value = 0;
		float horizontal = unit.roundValue(unit.fromScreenPixels(margin.width
				- d.width));
		float vertical = unit.roundValue(unit.fromScreenPixels(margin.height
				- d.height));

		switch (index) {
		case 0:
			text.append("Top Margin");
			value = vertical;
			// When not dragging, if the pixel-derived value matches the stored margin at the
			// unit's precision, the stored value is shown, so rounding noise does not change the
			// displayed number.
			if (!dragHandler.isDragging()
					&& unit.toInchesInt(value) == unit
							.roundToPrecision(margins.top)) {
				value = margins.top;
			}
			break;

		case 1:
			text.append("Bottom Margin");
			value = vertical;
			if (!dragHandler.isDragging()
					&& unit.toInchesInt(value) == unit
							.roundToPrecision(margins.bottom)) {
				value = margins.bottom;
			}
			break;

		case 2:
			text.append("Right Margin");
			value = horizontal;
			if (!dragHandler.isDragging()
					&& unit.toInchesInt(value) == unit
							.roundToPrecision(margins.right)) {
				value = margins.right;
			}
			break;

		case 3:
			text.append("Left Margin");
			value = horizontal;
			if (!dragHandler.isDragging()
					&& unit.toInchesInt(value) == unit
							.roundToPrecision(margins.left)) {
				value = margins.left;
			}
		}
		String s = Messages.format("%1%:  %2% %3%", text.toString(),
				Messages.formatNumber(value), unit.toString());
		// Elements with type index 7 and kind-13 elements also show the current content width.
		if (node.getTypeIndex() == 7)
			s = Messages.format("%1%,  Width:  %2% %3%", s,
                    Messages.formatNumber(unit.roundValue(unit.fromScreenPixels(d.width))), unit.toString());
		else if (node.getFormatKind() == 13)
			s = Messages.format("%1%,  Table Width:  %2% %3%", s,
                    Messages.formatNumber(unit.roundValue(unit.fromScreenPixels(d.width))),
                    unit.toString());
		return s;
	}

	@Override
	public void setLabelSize(int index, Dimension d) {
		// Uses the same pixel-to-unit conversion as getLabelText, updates the one side named by
		// index, then persists through commitMargins.
		com.syrenix.util.LengthUnit unit = getContext().getUnit();
		Dimension margin = getIconSize(index);
		float horizontal = unit.roundValue(unit.fromScreenPixels(margin.width
				- d.width));
		float vertical = unit.roundValue(unit.fromScreenPixels(margin.height
				- d.height));

		switch (index) {
		case 0:
			margins.top = vertical;
			break;

		case 1:
			margins.bottom = vertical;
			break;

		case 2:
			margins.right = horizontal;
			break;

		case 3:
			margins.left = horizontal;
		}
		commitMargins();
	}
}
