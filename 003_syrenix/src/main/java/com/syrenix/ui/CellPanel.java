/*
 * Abstract cell panel that shows one BorderFormat model inside a ControlPanel parent and edits it
 * through the mouse, a popup menu and a properties dialog. initialize builds the content label,
 * shares this panel's mouse listener with it and installs a combined border; model size and
 * attributes feed the preferred size, the background fill and the per-side edge styles. Dragging a
 * size handle ends in setLabelSize, which writes rounded sizes back to the model. For kind 14 it
 * also resizes a neighbour and matches every sibling's height. Menu commands and the dialog's
 * completion both arrive in actionPerformed, which delegates moves, clipboard work and removal to
 * the container.
 */
package com.syrenix.ui;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.BaseElement;
import com.syrenix.gui.components.EdgeStyleBorder;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

abstract class CellPanel extends BaseCell implements ModelHolder, ActionListener {

	static final int MIN_WIDTH = 13;
	static final int MIN_HEIGHT = 23;
	protected ControlPanel container; // parent

	protected BorderFormat model;
	/**
	 * Adds "(New)" to the properties title and is passed to the dialog's display;
	 * onPropertiesClosed clears it after the first completed dialog.
	 */
	protected boolean isNew = false;

	private JComponent contentComponent;
	/**
	 * Created by createBorder and read by CellBorder and updateBorderState, so it is null until
	 * initialize has run.
	 */
	protected EdgeStyleBorder borderState = null;
	/**
	 * Null means paintComponent fills nothing; updateBackground recomputes it from the model's
	 * attributes.
	 */
	protected Color background = null;

	/**
	 * The model is assigned before createContent because the label text comes from toString, which
	 * reads the model; initMouse creates the drag handler before any listener is registered.
	 */
	protected void initialize(ControlPanel parent, BorderFormat simpleModel) {
		super.initMouse();
		container = parent;
		model = simpleModel;
		setLayout(new BorderLayout());
		contentComponent = createContent();
		// The label covers the cell's interior, so without these registrations clicks and drags
		// over it would never reach the cell; BaseCell converts their coordinates.
		contentComponent.addMouseListener(this);
		contentComponent.addMouseMotionListener(this);
		add(contentComponent, BorderLayout.CENTER);
		setOpaque(false);
		setBorder(createBorder());
		refreshContent();
	}

	/**
	 * borderState is assigned before the combined border is built because CellBorder reads it
	 * whenever insets are computed.
	 */
	protected Border createBorder() {
		borderState = new EdgeStyleBorder();
		return SwingUtils.combineBorders(createSpacedBorder(0, 1),
				new CellBorder(),
				borderState);
	}

	protected JComponent createContent() {
		JLabel label = new JLabel(toString());
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		return label;
	}

	protected void refreshContent() {
	}

	public String toString() {
		String label;
		// A non-blank type name gives "<model> -- <quoted type>"; a blank or whitespace-only name
		// falls back to describeModel.
		String type = model.getTypeName().trim();
		if (type.length() > 0)
			label = Messages.format("%1% -- %2%",
					model.toString(),
					Messages.quote(type));
		else
			label = describeModel();
		return label;
	}

	protected String describeModel() {
		if (model.hasElement()) {
			return Messages.format("%1%,  elem={ %2% }",
					model.toString(),
					SwingPainter.localize(model.getContextExpr()));
		} else
			return model.toString();
	}

	/**
	 * Overrides BaseCell so hovering selects this cell as a ModelHolder in the context instead of
	 * setting an edit-tracker hint.
	 */
	public void registerWithOwner() {
		getContext().select((ModelHolder) this);
	}

	/**
	 * A model width or height that converts to 0 or fewer pixels falls back to the layout's
	 * preferred size on that axis only. The result is then raised to the minimum size, so a height
	 * of 5 pixels with 2 pixels of vertical inset becomes 23.
	 */
	public Dimension getPreferredSize() {
		int w = getContext().toPixels(model.getCellWidth());
		int h = getContext().toPixels(model.getCellHeight());
		if (w <= 0 || h <= 0) {
			Dimension size = super.getPreferredSize();
			if (w <= 0)
				w = size.width;
			if (h <= 0)
				h = size.height;
		}
		Dimension min = getMinimumSize();
		if (w < min.width)
			w = min.width;
		if (h < min.height)
			h = min.height;
		return new Dimension(w, h);
	}

	/**
	 * At least 13 by 23 pixels, or the total border insets on an axis if they are larger.
	 */
	public Dimension getMinimumSize() {
		Insets insets = getInsets();
		int w = Math.max(insets.left + insets.right, MIN_WIDTH);
		int h = Math.max(insets.top + insets.bottom, MIN_HEIGHT);
		return new Dimension(w, h);
	}

	/**
	 * Does not call super; it fills only the area inside the insets with the background, then
	 * paints the combined border across the full size.
	 */
	protected void paintComponent(Graphics g0) {
		Dimension dim = getSize();
		Insets insets = getInsets();

		int x = insets.left;
		int y = insets.top;
		int w = dim.width - insets.left - insets.right;
		int h = dim.height - insets.top - insets.bottom;

		if (background != null) {
			g0.setColor(background);
			g0.fillRect(x, y, w, h);
		}
		getBorder().paintBorder(this, g0, 0, 0, dim.width, dim.height);
	}

	/**
	 * The pixel width is converted to the context's unit and rounded before being compared with
	 * the model. It returns 1 when the model changed and 0 otherwise, so callers can add up the
	 * results to decide whether a refresh is needed.
	 */
	int updateWidth(int pixels) {
		LengthUnit unit = getContext().getUnit();
		float value = unit.roundValue(unit.fromScreenPixels(pixels));
		if (value != model.getCellWidth()) {
			model.setCellWidth(value);
			return 1;
		}
		return 0;
	}

	int updateHeight(int pixels) {
		LengthUnit unit = getContext().getUnit();
		float value = unit.roundValue(unit.fromScreenPixels(pixels));
		if (value != model.getCellHeight()) {
			model.setCellHeight(value);
			return 1;
		}
		return 0;
	}

	int updateSize(int width, int height) {
		int count = updateWidth(width);
		count += updateHeight(height);
		return count;
	}

	/**
	 * Kind 14 reads the value from the model's attributes; every other kind uses the container
	 * area's spacing.
	 */
	int getIntValueFor() {
		int value;
		switch (model.getKind()) {
		case 14:
			value = model.getAttributes().getIntValue(135270401);
			break;
		default:
			value = container.getArea().getSpacing();
		}
		return value;
	}

	/**
	 * Only kind 14 has trailing spacing, read from its attributes; all other kinds give 0.
	 */
	int getTrailingSpacing() {
		int value;
		switch (model.getKind()) {
		case 14:
			value = model.getAttributes().getIntValue(135270402);
			break;
		default:
			value = 0;
		}
		return value;
	}

	BorderFormat getModel() {
		return model;
	}

	int getModelType() {
		return model.getKind();
	}

	int getIndex() {
		return model.getPosition();
	}

	boolean isFirst() {
		return model.getPosition() == 0;
	}

	boolean isLast() {
		return model.getPosition() == container.getControlCount() - 1;
	}

	public AppContext getContext() {
		return container.getContext();
	}

	public HostWindow getRootView() {
		return container.getRootView();
	}

	void refreshAfterChange() {
		refreshContent();
		revalidate();
		container.refreshView();
	}

	/**
	 * The model is always invalidated and background and border are recomputed. The full refresh
	 * runs only when the caller asks for deferred handling and the model reports itself deferred.
	 * Revalidation happens in every case.
	 */
	void applyState(boolean deferred) {
		model.invalidate();
		updateBackground();
		updateBorderState();
		if (deferred) {
			if (model.isDeferred())
				refreshAfterChange();
		}
		contentComponent.revalidate();
		revalidate();
	}

	/**
	 * Cleared first so that an attribute that was removed stops filling the cell. For variants 3
	 * and 20 the alternate color wins when present; otherwise the missing break lets control fall
	 * into the default branch and use the plain color.
	 */
	protected void updateBackground() {
		background = null;
		if (model.getKind() == 14) {
			FormulaControl attrs = model.getAttributes();
			switch (model.getVariant()) {
			case 3:
			case 20:
				if (attrs.hasAltColor(68157441)) {
					background = attrs.getColor(68157442);
					break;
				}
			default:
				if (attrs.hasColor(137363457))
					background = attrs.getColor(137363457);
			}
		}
	}

	/**
	 * Kinds other than 14 reset the border so no edge style lingers. For kind 14 each side's
	 * attribute id depends on whether the cell is first or last and whether the container can move
	 * up or down.
	 */
	protected void updateBorderState() {
		if (model.getKind() == 14) {
			// attribute id for each side, chosen by the cell's position
			int[] conditions = new int[4];
			conditions[0] = isFirst() ? 138412288 : 138416384;
			conditions[1] = isLast() ? 138412544 : 138416640;
			conditions[2] = container.canMoveUp() ? 138412800 : 138416896;
			conditions[3] = container.canMoveDown() ? 138413056 : 138417152;
			borderState.setSides(conditions, model.getAttributes());
		} else
			borderState.reset();
	}

	void beforeLayout() {
	}

	void afterLayout() {
	}

	void paintFrame() {
		SwingUtils.paintRegion(this, new Rectangle(getSize()));
	}

	public BaseElement getDocument() {
		return model;
	}

	public ModelHolder getParent2() {
		return container;
	}

	/**
	 * Passes false so applyState skips its own refresh, leaving refreshAfterChange to run once
	 * here.
	 */
	public void reset() {
		applyState(false);
		refreshAfterChange();
	}

	// MouseListener

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		handlePopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		handlePopup(e);
	}

	/**
	 * A left double-click opens properties unless it came from a button or a ScrollPaneScrollBar
	 * inside the cell.
	 */
	public void mouseClicked(MouseEvent e) {
		Object source = e.getSource();
		if (SwingUtilities.isLeftMouseButton(e)
				&& e.getClickCount() == 2
				&& !(source instanceof JButton)
				&& !(source instanceof ScrollPaneScrollBar))
			openProperties();
	}

	/**
	 * Called on both press and release because Swing reports isPopupTrigger on press on some
	 * platforms and on release on others.
	 */
	void handlePopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			JPopupMenu popup = createPopupMenu();
			if (popup != null) {
				getContext().setCursor(null);
				SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Builds the groups in a fixed order, each separated: new sibling, state, move, resize,
	 * clipboard, then delete.
	 */
	protected JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();

		addNewSiblingItem(popup);
		popup.addSeparator();
		addStateItems(popup);
		popup.addSeparator();
		addMoveItems(popup);
		popup.addSeparator();
		addResizeItem(popup);
		popup.addSeparator();
		addCutItem(popup);
		addCopyItem(popup);
		addCloneItem(popup);
		addPasteItem(popup);
		popup.addSeparator();
		addDeleteItem(popup);

		return popup;
	}

	void addStateItems(JPopupMenu parent) {
		JMenuItem item = new JCheckBoxMenuItem("Disabled", model.isDisabled());
		parent.add(item);
		item.setActionCommand("Disabled");
		item.addActionListener(this);
		item = new JMenuItem("Properties...");
		parent.add(item);
		item.setActionCommand("Properties...");
		item.addActionListener(this);
	}

	void addNewSiblingItem(JPopupMenu parent) {
		parent.add(container.createNewControlMenu("New Sibling Control"));
	}

	void addCutItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Cut");
		parent.add(item);
		item.setActionCommand("Cut");
		item.addActionListener(this);
	}

	void addCopyItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Copy");
		parent.add(item);
		item.setActionCommand("Copy");
		item.addActionListener(this);
	}

	void addCloneItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Clone");
		parent.add(item);
		item.setActionCommand("Clone");
		item.addActionListener(this);
	}

	void addPasteItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Paste Sibling");
		parent.add(item);
		item.setActionCommand("Paste Sibling");
		item.addActionListener(this);
		// Paste is enabled only when the clipboard carries the PASTE_SIBLING flag.
		item.setEnabled(getContext().getClipboard().hasFlag(Flags.PASTE_SIBLING));
	}

	void addDeleteItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Delete");
		parent.add(item);
		item.setActionCommand("Delete");
		item.addActionListener(this);
	}

	void addMoveItems(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Move Left", getContext().theme.moveLeftIcon);
		parent.add(item);
		item.setActionCommand("Move Left");
		item.addActionListener(this);
		// Moving needs at least two controls; with one there is nowhere to move.
		item.setEnabled(container.getControlCount() > 1);

		item = new JMenuItem("Move Right", getContext().theme.moveRightIcon);
		parent.add(item);
		item.setActionCommand("Move Right");
		item.addActionListener(this);
		item.setEnabled(container.getControlCount() > 1);
	}

	void addResizeItem(JPopupMenu parent) {
		JMenuItem item = new JMenuItem("Resize");
		parent.add(item);
		item.setActionCommand("Resize");
		item.addActionListener(this);
	}

	/**
	 * Two kinds of source reach this method: the properties dialog registered in openProperties,
	 * and the popup menu items. Dialog events return early and never reach command dispatch; only
	 * a finished dialog pins this cell in a ProportionalLayout and runs onPropertiesClosed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof TabbedDialog) {
			TabbedDialog dialog = (TabbedDialog) e.getSource();
			if (dialog.isFinished()) {
				LayoutManager m = container.getContainerLayout();
				if (m instanceof ProportionalLayout)
					((ProportionalLayout) m).setPinned(this);
				onPropertiesClosed(dialog);
			}
			return;
		}
		String command = e.getActionCommand();
		if (command.equals("Properties...")) {
			openProperties();
		} else if (command.equals("Disabled")) {
			model.setDisabled(!model.isDisabled());
			registerWithOwner();
			getContext().refreshAll();
		} else if (command.equals("Resize")) {
			if (model.canResize()) {
				refreshAfterChange();
				getContext().refreshAll();
			}
		} else if (command.equals("Move Left")) {
			int index = model.getPosition();
			int count = container.getControlCount();
			// Moving left from the first position wraps to the end: with 4 controls, position 0
			// becomes 3.
			index = index > 0 ? index - 1 : count - 1;
			container.moveControl(this, index);
		} else if (command.equals("Move Right")) {
			int index = model.getPosition();
			int count = container.getControlCount();
			// Moving right from the last position wraps to 0.
			index = index < count - 1 ? index + 1 : 0;
			container.moveControl(this, index);
		} else if (command.equals("Cut")) {
			// A copy of the model is stored before removal, so the clipboard holds its own copy
			// rather than the removed cell's model.
			getContext().getClipboard().store(model.copy(), getContext());
			container.removeControl(this);
		} else if (command.equals("Copy")) {
			getContext().getClipboard().store(model.copy(), getContext());
		} else if (command.equals("Clone")) {
			container.duplicateControl(this);
		} else if (command.equals("Paste Sibling")) {
			container.pasteControl();
		} else if (command.equals("Delete")) {
			container.removeControl(this);
		}
	}

	/**
	 * The title comes from TYPE_NAMES indexed by the model's type index. The base
	 * createPropertyDialog returns null, so nothing opens unless a subclass supplies a dialog;
	 * display is bracketed by the edit tracker's begin and end.
	 */
	public void openProperties() {
		String title = Messages.format(isNew ? "Properties of (New) %1%"
				: "Properties of %1%", BaseElement.TYPE_NAMES[model.getTypeIndex()]);
		SwingUtils.setWaitCursor((Component) getContext());
		TabbedDialog dialog = createPropertyDialog(title);
		if (dialog != null) {
			dialog.setTitle(title);
			dialog.addActionListener(this);
			getContext().getEditTracker().begin(this);
			dialog.display(isNew);
			getContext().getEditTracker().end(this);
		}
	}

	/**
	 * Rebuilds state and layout through reset, reselects the cell and clears isNew so later titles
	 * drop "(New)".
	 */
	protected void onPropertiesClosed(TabbedDialog dialog) {
		reset();
		registerWithOwner();
		isNew = false;
		getContext().refreshAll();
	}

	protected TabbedDialog createPropertyDialog(String title) {
		return null;
	}

	public TreeModel2 getContainer() {
		return container.getContainer();
	}

	public Insets getPadding() {
		return new Insets(0, 0, 0, 0);
	}

	public Insets getMargin() {
		return new Insets(4, 4, 4, 4);
	}

	/**
	 * For kind 14, handles 2, 4 and 6 are disabled on the last cell and handles 3, 5 and 7 on the
	 * first, because those handles act on a neighbour that does not exist there; all other handles
	 * and kinds stay editable.
	 */
	public boolean isEditableAt(int handle) {
		boolean editable = true;
		if (model.getKind() == 14) {
			switch (handle) {
			case 2:
			case 4:
			case 6:
				editable = !isLast();
				break;
			case 3:
			case 5:
			case 7:
				editable = !isFirst();
				break;
			default:
			}
		}
		return editable;
	}

	public Dimension getSizeFor(int handle) {
		return getMinimumSize();
	}

	/**
	 * The default is a square with the container's available width. For kind 14 the width is
	 * capped at what this cell can take from its neighbour while the neighbour keeps its minimum:
	 * 100 + 80 - 13 gives 167.
	 */
	public Dimension getIconSize(int handle) {
		int size = container.getAvailableWidth();
		Dimension dim = new Dimension(size, size);
		if (model.getKind() == 14) {
			CellPanel other = null;
			switch (handle) {
			case 2:
			case 4:
			case 6:
				other = container.getControl(getIndex() + 1);
				break;
			case 3:
			case 5:
			case 7:
				other = container.getControl(getIndex() - 1);
				break;
			default:
			}
			if (other != null)
				dim.width = getWidth() + other.getWidth() - other.getMinimumSize().width;
		}
		return dim;
	}

	/**
	 * The size is converted to the context unit and rounded. When no drag is in progress and
	 * toInchesInt matches for the shown and model values, the model's value is shown instead, so
	 * the label does not drift through rounding. Kind 14 adds the width as a percentage of
	 * available width to one decimal: 150 of 600 gives 25.0.
	 */
	public String getLabelText(int handle, Dimension size) {
		LengthUnit unit = getContext().getUnit();
		float w = unit.roundValue(unit.fromScreenPixels(size.width));
		float h = unit.roundValue(unit.fromScreenPixels(size.height));
		if (!dragHandler.isDragging()) {
			float w2 = model.getCellWidth();
			if (unit.toInchesInt(w) == unit.toInchesInt(w2))
				w = w2;
			float h2 = model.getCellHeight();
			if (unit.toInchesInt(h) == unit.toInchesInt(h2))
				h = h2;
		}
		String fmt;
		String[] args = new String[] {
				Messages.formatNumber(w),
				Messages.formatNumber(h),
				unit.toString(),
				null };
		if (model.getKind() == 14) {
			fmt = "Cell Width:  %1% %3%  (%4%%),  Cell Height:  %2% %3%";
			args[3] = Messages
					.formatNumber(ArrayUtil.round(
							size.width / (float) container.getAvailableWidth() * 100, 1));
		} else {
			fmt = "Width:  %1% %3%,  Height:  %2% %3%";
		}
		return Messages.format(fmt, args);
	}

	/**
	 * For kind 14 the neighbour takes the opposite change so the pair's total width stays the
	 * same: this 100, other 80 and new width 120 leave the other at 60. Every sibling then gets
	 * the new height. The refresh runs only if at least one model value changed.
	 */
	public void setLabelSize(int handle, Dimension size) {
		int count = 0;
		if (model.getKind() == 14) {
			CellPanel other = null;
			switch (handle) {
			case 2:
			case 4:
			case 6:
				other = container.getControl(getIndex() + 1);
				break;
			case 3:
			case 5:
			case 7:
				other = container.getControl(getIndex() - 1);
				break;
			default:
			}
			if (other != null)
				count += other.updateWidth(other.getWidth() + getWidth() - size.width)
						+ updateWidth(size.width);
			for (int i = container.getControlCount(); --i >= 0;)
				count += container.getControl(i).updateHeight(size.height);
		} else
			count = updateSize(size.width, size.height);
		if (count > 0) {
			getContext().refreshAll();
			revalidate();
			// Queued on the event thread, so the container refresh runs after the current event
			// has finished.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					container.refreshView();
				}
			});
		}

	}

	/**
	 * Draws a gray dashed line on each side that has no edge style set.
	 */
	private class CellBorder extends SwingUtils.BorderAdapter {

		/**
		 * Set by getBorderInsets and read by paintBorder, so painting depends on the insets having
		 * been computed first.
		 */
		private int left, right, top, bottom;

		public CellBorder() {
		}

		public Insets getBorderInsets(Component c) {
			// A side with edge style 0 reserves a 1-pixel inset and gets a dashed line; a styled
			// side reserves nothing here.
			left = borderState.getStyle(0) == 0 ? 1 : 0;
			right = borderState.getStyle(1) == 0 ? 1 : 0;
			top = borderState.getStyle(2) == 0 ? 1 : 0;
			bottom = borderState.getStyle(3) == 0 ? 1 : 0;
			return new Insets(top, left, bottom, right);
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			g.setColor(Color.gray);
			if (top > 0)
				SwingPainter.paintHorizontalDashes(g, x, y, w, 1);
			if (bottom > 0)
				SwingPainter.paintHorizontalDashes(g, x, y + h - 1, w, 1);
			if (left > 0)
				SwingPainter.paintVerticalDashes(g, x, y, h, 1);
			if (right > 0)
				SwingPainter.paintVerticalDashes(g, x + w - 1, y, h, 1);
		}

	}

}
