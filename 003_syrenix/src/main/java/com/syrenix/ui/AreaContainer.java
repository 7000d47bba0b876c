/*
 * Shows a paragraph-border model as a cell whose rows live in an AreaView inside a scroll pane.
 * The cell is framed by a spaced border, an edge-style border kept in borderState, and a
 * hand-painted bevel. createContent builds the view and the scroll pane and sends viewport change
 * events to stateChanged. stateChanged lays out the rows again and turns the vertical bar on only
 * once the rows are taller than the visible extent. Width and height come from the model's specs
 * converted to pixels, and a spec that converts to zero or less falls back to a fixed width or to
 * the rows' preferred height.
 */
package com.syrenix.ui;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.ParagraphBorder;
import com.syrenix.gui.components.EdgeStyleBorder;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.ui.element.FormattingPanel;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

class AreaContainer extends CellPanel implements ChangeListener, EditorView {
	private ParagraphBorder model;
	private AreaView content;
	private JScrollPane scrollPane;
	private JViewport viewport = null;

	/**
	 * Casts and stores the format before delegating, so model is already set if the superclass
	 * initialization calls back into createBorder or createContent.
	 */
	protected void initialize(ControlPanel panel, BorderFormat m) {
		model = (ParagraphBorder) m;
		super.initialize(panel, m);
	}

	/**
	 * The bevel is painted in nested steps: a shadow and dark-shadow ring, a highlight on the top
	 * and left of the next ring, a three-pixel band in the control face colour, and an inset ring
	 * that is dark at top-left and light at bottom-right. Each step moves the origin and shrinks w
	 * and h to match.
	 */
	protected Border createBorder() {
		final ColorUIResource shadow = MetalLookAndFeel.getControlShadow();
		final ColorUIResource darkShadow = MetalLookAndFeel
			.getControlDarkShadow();
		final ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		final ColorUIResource face = MetalLookAndFeel.getControl();
		SwingUtils.PaintedBorder inner = new SwingUtils.PaintedBorder(SwingUtils.scaled(6)) {

			public void paintBorder(Component c, Graphics g, int x, int y, int w,
				int h) {
				g.translate(x, y);

				int wm1 = w - 1;
				int hm1 = h - 1;

				g.setColor(shadow);
				g.drawLine(0, 0, wm1, 0);
				g.drawLine(0, 0, 0, hm1);
				g.setColor(darkShadow);
				g.drawLine(1, hm1, wm1, hm1);
				g.drawLine(wm1, 1, wm1, hm1);
				// w and h lose 2 because the outer ring used one pixel on each side, while the
				// next step loses only 1 because the highlight covers only the top and left.
				g.translate(1, 1);
				w -= 2;
				h -= 2;
				wm1 = w - 1;
				hm1 = h - 1;
				g.setColor(highlight);
				g.drawLine(0, 0, wm1, 0);
				g.drawLine(0, 0, 0, hm1);
				g.translate(1, 1);
				w--;
				h--;
				wm1 = w - 1;
				hm1 = h - 1;
				g.setColor(face);
				// After this band the code steps in 3 pixels and shrinks by 6, so the inner ring
				// sits just inside it.
				SwingPainter.paintOutline(g, 0, 0, w, h, 3);
				g.translate(3, 3);
				w -= 6;
				h -= 6;
				wm1 = w - 1;
				hm1 = h - 1;
				g.setColor(darkShadow);
				g.drawLine(0, 0, wm1 - 1, 0);
				g.drawLine(0, 0, 0, hm1 - 1);
				g.setColor(highlight);
				g.drawLine(0, hm1, wm1, hm1);
				g.drawLine(wm1, 0, wm1, hm1);
				g.setColor(shadow);
				g.drawLine(0, hm1 - 1, wm1 - 1, hm1 - 1);
				g.drawLine(wm1 - 1, 0, wm1 - 1, hm1 - 1);
				// Undoes every earlier offset: x and y from the start, plus 1 and 1 from the two
				// rings and 3 from the band, which is x+5 and y+5 in total, so later painting on g
				// starts from the original origin again.
				g.translate(-x - 3 - 2, -y - 3 - 2);
			}
		};
		// Kept in a field so updateBorderState can restyle its sides later without rebuilding the
		// combined border.
		this.borderState = new EdgeStyleBorder(1);

		return SwingUtils.combineBorders(createSpacedBorder(0, 1), this.borderState,
			inner);
	}

	protected JComponent createContent() {
		content = new AreaView(this, model.getModel());
		scrollPane = new JScrollPane(content);

		// Removes every wheel listener the scroll pane installed, so the wheel no longer scrolls
		// this pane.
		MouseWheelListener[] mwl = scrollPane.getMouseWheelListeners();

		for (int i = mwl.length; --i >= 0;) {
			scrollPane.removeMouseWheelListener(mwl[i]);
		}

		scrollPane.setBorder(SwingUtils.emptyBorder());

		// A custom vertical bar is installed but both policies start as never; only stateChanged
		// switches the vertical one to as-needed.
		ScrollPaneScrollBar vs = new ScrollPaneScrollBar(this, scrollPane);

		scrollPane.setVerticalScrollBar(vs);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		viewport = scrollPane.getViewport();
		viewport.setBackground(getContext().colors.panelBackground);
		viewport.addMouseListener(this);
		viewport.addChangeListener(this);
		// On each resize the bar is hidden again and the rows are relaid out on a later event, and
		// when the height spec gives no positive pixel height the container view is refreshed so
		// the cell follows its rows.
		addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {
				EventQueue.invokeLater(new Runnable() {

					public void run() {
						scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
						content.revalidate();

						if (getContext().toPixels(model.getHeightSpec()) <= 0) {
							container.refreshView();
						}
					}
				});
			}
		});

		return scrollPane;
	}

	protected void refreshContent() {
		content.revalidate();
	}

	/**
	 * Deferred so that the viewport sizes are read after the current change. Example: an extent of
	 * 120 with a view height of 300 turns the bar on, and an extent of 0 leaves it off.
	 */
	public void stateChanged(ChangeEvent e) {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				content.updateLayout();

				int vh = viewport.getViewSize().height;
				int eh = viewport.getExtentSize().height;

				if (eh > 0 && eh < vh) {
					scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
					scrollPane.validate();
				}
			}
		});
	}

	/**
	 * Example: a width spec of 0 with left and right insets of 4 gives 52+8=60, and a height spec
	 * of 0 takes the rows' preferred height plus the top and bottom insets. Both results are then
	 * raised to at least the minimum size.
	 */
	public Dimension getPreferredSize() {
		int w = getContext().toPixels(model.getWidthSpec());
		int h = getContext().toPixels(model.getHeightSpec());

		if (w <= 0 || h <= 0) {
			Insets in = getInsets();

			if (w <= 0) {
				w = 52 + in.left + in.right;
			}

			if (h <= 0) {
				h = content.getPreferredSize().height + in.top + in.bottom;
			}
		}

		Dimension minSize = getMinimumSize();

		if (w < minSize.width) {
			w = minSize.width;
		}

		if (h < minSize.height) {
			h = minSize.height;
		}

		return new Dimension(w, h);
	}

	/**
	 * Clears the cached background so updateBackground computes it again, and resets the rows
	 * before the superclass applies the rest.
	 */
	void applyState(boolean ui) {
		background = null;
		updateBackground();
		content.resetRows();
		super.applyState(ui);
	}

	/**
	 * Format kind 8 sets all sides of borderState from the model's format with a constant, and
	 * other kinds use the inherited rule.
	 */
	protected void updateBorderState() {
		if (model.getFormatKind() == 8) {
			borderState.setAllSides(37748736,
				model.getFormat());
		} else {
			super.updateBorderState();
		}
	}

	/**
	 * Enabled only when the selection reports CAN_PASTE. actionPerformed handles its command by
	 * inserting a row after the selected one.
	 */
	private void addPasteItem2(JPopupMenu menu) {
		JMenuItem item;
		item = new JMenuItem("Paste Into");
		menu.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		item.setEnabled(getContext().getSelection().isEnabled(Flags.CAN_PASTE));
	}

	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(content.createMenu("New Area Row"));
		addNewSiblingItem(menu);
		menu.addSeparator();
		addStateItems(menu);
		menu.addSeparator();
		addMoveItems(menu);
		menu.addSeparator();
		addResizeItem(menu);
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem2(menu);
		addPasteItem(menu);
		menu.addSeparator();
		addDeleteItem(menu);

		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Paste Into")) {
			content.insertRowAfterSelected();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The formatting page goes through setPageEnabled with isNew, while the other two pages are
	 * added plainly.
	 */
	protected TabbedDialog createPropertyDialog(String t) {
		AppContext ctx = getContext();
		TabbedDialog dlg = new TabbedDialog(ctx, t);
		dlg.addPage(new ComponentPanel(ctx, model, isNew));
		dlg.setPageEnabled(new FormattingPanel(ctx, model, isNew),
			isNew);
		dlg.addPage(new HypertextPage(ctx, model, isNew));

		return dlg;
	}

	/**
	 * collapseAll here and expandAll in afterLayout form a matching pair around a layout.
	 */
	void beforeLayout() {
		content.collapseAll();
	}

	void afterLayout() {
		content.expandAll();
	}

	JScrollPane getScrollPane() {
		return scrollPane;
	}

	public ModelHolder getPalette() {
		return this;
	}

	public MouseListener getMouseHandler() {
		return this;
	}

	public MouseMotionListener getMouseMotionHandler() {
		return this;
	}

	/**
	 * Without a positive height spec, returns the width spec in pixels minus the horizontal insets
	 * when that is positive. Otherwise it returns the viewport width, or 0 before createContent
	 * has set viewport. Example: width 200, insets 3 and 3, height 0 gives 194.
	 */
	public int getCursorMode() {
		int w, h;
		h = getContext().toPixels(model.getHeightSpec());

		if (h <= 0) {
			w = getContext().toPixels(model.getWidthSpec());
			Insets in = getInsets();
			w -= in.left + in.right;

			if (w > 0) {
				return w;
			}
		}

		return (viewport != null) ? viewport.getWidth() : 0;
	}

	/**
	 * Example: a height of 100 with insets 5 and 5 gives 90, and a zero spec clamps to 0.
	 */
	public int getGridSize() {
		int h;
		Insets in = getInsets();
		h = getContext().toPixels(model.getHeightSpec()) - in.top - in.bottom;

		return(h > 0) ? h : 0;
	}

	/**
	 * The cell's own background takes priority, and otherwise the container's colour is used, with
	 * the context's noColor returned as null.
	 */
	public Color getBackgroundColor() {
		Color c;

		if (background != null) {
			c = background;
		} else {
			c = container.getBackgroundColor();
			c = (c == getContext().colors.noColor) ? null : c;
		}

		return c;
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public void setMargins(Insets in) {
	}

	public void refreshLayout() {
		content.revalidate();
	}

	public void applyBounds(Rectangle r) {
	}

	/**
	 * The AreaView also serves as the TreeModel2.
	 */
	public TreeModel2 getZoomModel() {
		return content;
	}
}
