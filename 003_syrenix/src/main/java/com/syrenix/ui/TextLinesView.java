/*
 * Label panel that shows a text element as stacked label rows, one per line of its text, inside a
 * scroll pane that scrolls only vertically. createContent builds the row stack, the column wrapper
 * and the scroll pane. refreshContent splits the current text on newlines and refills the stack,
 * reusing labels cached in rowComponents. refreshLayout then applies the text attributes and
 * spacing to the rows on display. The cache only grows here, so labels made for an earlier, longer
 * text stay available for reuse.
 */
package com.syrenix.ui;

import com.syrenix.util.ColumnLayout;
import com.syrenix.util.StackLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.component.ComponentPanel;
import com.syrenix.gui.components.ScriptLabel;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.TextElement;
import com.syrenix.ui.element.FormattingPanel;
import com.syrenix.ui.element.TextPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class TextLinesView extends AbstractLabelPanel {

	private TextElement model;
	/**
	 * Cached row labels, where entry i is the label for line i.
	 */
	private Vector rowComponents = new Vector();

	private JPanel rowsPanel;
	private StackLayout rowLayout;
	private ColumnLayout alignment;

	protected void initialize(ControlPanel panel, BorderFormat model) {
		this.model = (TextElement)model;
		super.initialize(panel, model);
	}

	protected JComponent createContent() {
		rowLayout = new StackLayout();
		rowsPanel = new JPanel(rowLayout);
		rowsPanel.setOpaque(false);

		ScriptLabel label = new ScriptLabel();
		label.setBorder(paddedBorder);
		label.addMouseListener(this);
		label.addMouseMotionListener(this);
		// The first label is cached as row 0, so the first refresh reuses it.
		rowComponents.add(label);

		rowsPanel.add(label);

		alignment = new ColumnLayout();
		JPanel panel = new ScrollablePanel(alignment);
		panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.setOpaque(false);
		panel.add(rowsPanel);

		JScrollPane sc = new JScrollPane(panel);
		sc.setOpaque(false);
		sc.getViewport().setOpaque(false);
		sc.setBorder(SwingUtils.createFrameBorder());

		// drop the scroll pane's own mouse wheel handling
		MouseWheelListener[] lst = sc.getMouseWheelListeners();
		for (int i = lst.length; --i >= 0;) {
			sc.removeMouseWheelListener(lst[i]);
		}

		// The default vertical bar is replaced by a ScrollPaneScrollBar bound to this panel and
		// the scroll pane.
		sc.setVerticalScrollBar(new ScrollPaneScrollBar(this, sc));

		sc.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// There is no horizontal bar, and ScrollablePanel tracks the viewport width, so content is
		// always sized to the visible width.
		sc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		return sc;
	}

	protected void refreshContent() {
		// Clearing is required because addLine takes the current component count as the next
		// line's index.
		rowsPanel.removeAll();

		String text = getDisplayText();
		// Null or empty text becomes one space so that at least one row is shown.
		if (text == null || text.length() == 0)
			text = " ";

		int pos;
		int start = 0;
		// Splitting "a\n\nb" gives the rows "a", "" and "b"; a trailing newline, as in "a\n", adds
		// a final empty row.
		while ((pos = text.indexOf('\n', start)) >= 0) {
			addLine(text.substring(start, pos));
			start = pos + 1;
		}

		addLine(text.substring(start));
	}

	private void addLine(String line) {
		int index = rowsPanel.getComponentCount();

		ScriptLabel label;
		// An index inside the cache reuses that label; otherwise a new label gets the same border
		// and listeners as the first one, plus the element's attributes.
		if (index < rowComponents.size()) {
			label = (ScriptLabel)rowComponents.get(index);
		}
		else {
			label = new ScriptLabel();
			label.setBorder(paddedBorder);
			label.applyAttributes(model.getAttributes());
			label.addMouseListener(this);
			label.addMouseMotionListener(this);

			rowComponents.add(label);
		}

		// An empty line gets a single space, as in the empty-text case of refreshContent.
		label.setText(line.length() > 0 ? Messages.toDisplayText(line) : " ");

		rowsPanel.add(label);
	}

	protected void refreshLayout() {
		FormulaControl att = model.getAttributes();
		// Only labels now on display are updated, indexed the same way as in addLine.
		for (int i = rowsPanel.getComponentCount(); --i >= 0;) {
			ScriptLabel label = (ScriptLabel)rowComponents.get(i);
			label.applyAttributes(att);
		}

		int v = getInnerSpacing();
		int v2 = getTrailingSpacing();
		// One inner-spacing index selects both the row alignment and the column spacing, so it
		// must be a valid index into both tables; the trailing value indexes the gap table.
		rowLayout.setAlignment(StackLayout.ALIGNMENTS[v]);
		alignment.setSpacing(ColumnLayout.SPACINGS[v]);
		alignment.setGap(ColumnLayout.GAPS[v2]);
	}

	protected String describeModel() {
		String text = model.getText();
		if (Messages.isNotEmpty(text))
			text = Messages.toDisplayText(Messages.replaceChars(text, '\n', "<nl>"));

		return Messages.format("%1%,  text={ \"%2%\" }", super.describeModel(), text);
	}

	protected String getDisplayText() {
		String s = model.getText();
		if (Messages.isNotEmpty(s))
			s = Messages.removeChar(s, '\r');

		return s;
	}

	protected TabbedDialog createPropertyDialog(String title) {
		AppContext context = getContext();

		TabbedDialog dialog = new TabbedDialog(context, title);
		dialog.addPage(new ComponentPanel(context, model, isNew));
		// The text page is editable only for a new element.
		dialog.setPageEnabled(new TextPanel(context, model), isNew);
		dialog.addPage(new FormattingPanel(context, model, isNew));
		dialog.addPage(new HypertextPage(context, model, isNew));

		return dialog;
	}

	/**
	 * Viewport view that always fills the viewport width and stretches to its height when the
	 * content is shorter.
	 */
	private static class ScrollablePanel extends JPanel implements Scrollable {

		public ScrollablePanel(LayoutManager layout) {
			super(layout);
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle rect, int orentation, int direction) {
			// One unit step scrolls 8 pixels vertically or 4 horizontally.
			return orentation == SwingConstants.VERTICAL ? 8 : 4;
		}

		public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction) {
			// One block step scrolls by the full visible height or width.
			return orientation == SwingConstants.VERTICAL ? rect.height : rect.width;
		}

		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		public boolean getScrollableTracksViewportHeight() {
			Container parent = getParent();
			// Tracks height only while the content is shorter than the viewport: 50 pixels of
			// content in a 120-pixel viewport is stretched, while 200 pixels scrolls.
			return parent instanceof JViewport && getPreferredSize().height < ((JViewport)parent).getExtentSize().height;
		}
	}
}
