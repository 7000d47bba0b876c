package com.syrenix.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Static Swing helpers shared by the editors and dialogs: borders and insets, split panes and
 * wrapper panels, popup menus, windows and cursors, combo boxes, lists, colors, the clipboard
 * and HTML panes.
 */
public class SwingUtils {

	private SwingUtils() {
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Look and feel
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Installs the Metal look and feel (the editors paint with its colors). Failures leave the
	 * current look and feel in place.
	 */
	public static void init() {
		try {
			if (!(UIManager.getLookAndFeel() instanceof MetalLookAndFeel))
				UIManager.setLookAndFeel(new MetalLookAndFeel());
		}
		catch (Exception e) {
			// the default look and feel stays
		}
	}

	/**
	 * Prepares AWT for a run without a display: headless mode unless a display is there.
	 */
	public static void initHeadless() {
		if (System.getProperty("java.awt.headless") == null
		&& System.getenv("DISPLAY") == null
		&& !System.getProperty("os.name", "").startsWith("Windows")
		&& !System.getProperty("os.name", "").startsWith("Mac"))
			System.setProperty("java.awt.headless", "true");
	}

	public static LookAndFeel getLookAndFeel() {
		return UIManager.getLookAndFeel();
	}

	/**
	 * Java and system description, at most maxLength characters.
	 */
	public static String getSystemInfo(int maxLength) {
		String s = System.getProperty("java.version") + "; "
			+ System.getProperty("os.name") + " " + System.getProperty("os.version");
		return s.length() > maxLength ? s.substring(0, maxLength) : s;
	}

	/**
	 * Screen size and resolution, or "headless".
	 */
	public static String getDisplayInfo() {
		if (GraphicsEnvironment.isHeadless())
			return "headless";
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return d.width + "x" + d.height + ", " + Toolkit.getDefaultToolkit().getScreenResolution() + " dpi";
	}

	public static String describe(Object info) {
		if (info instanceof Object[])
			return java.util.Arrays.asList((Object[]) info).toString();
		return info == null ? "" : info.toString();
	}

	/**
	 * The bullet put before the first line of a message in a message list.
	 */
	public static char boxChar(int code) {
		return code > 127 ? '\u2022' : (char) code;
	}

	public static String asString(char c) {
		return String.valueOf(c);
	}

	/**
	 * A length in pixels for the screen resolution (96 dpi = as is).
	 */
	public static int scaled(int pixels) {
		if (GraphicsEnvironment.isHeadless())
			return pixels;
		int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		return dpi <= 96 ? pixels : pixels * dpi / 96;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Colors
	//
	////////////////////////////////////////////////////////////////////////////

	public static Color getLabelColor() { return MetalLookAndFeel.getControlTextColor(); }
	public static Color getDefaultTextColor() { return MetalLookAndFeel.getUserTextColor(); }
	public static Color getBorderColor() { return MetalLookAndFeel.getControlDarkShadow(); }
	public static Color getBackgroundColor() { return MetalLookAndFeel.getControl(); }
	public static Color getSelectionColor() { return MetalLookAndFeel.getTextHighlightColor(); }
	public static Color getFocusRingColor() { return MetalLookAndFeel.getFocusColor(); }

	/**
	 * The perceived brightness of a color, 0 (black) .. 255 (white).
	 */
	public static int getBrightness(Color c) {
		return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
	}

	/**
	 * Parses "#rrggbb", "0xrrggbb", a decimal RGB number or a java.awt.Color field name
	 * ("red", "lightGray"). Throws NumberFormatException when it is none of these.
	 */
	public static Color toColor(String s) {
		s = s.trim();
		if (s.startsWith("#"))
			return new Color(Integer.parseInt(s.substring(1), 16));
		if (s.startsWith("0x") || s.startsWith("0X"))
			return new Color(Integer.parseInt(s.substring(2), 16));
		if (s.length() > 0 && Character.isDigit(s.charAt(0)))
			return new Color(Integer.parseInt(s));
		try {
			Object c = Color.class.getField(s).get(null);
			if (c instanceof Color)
				return (Color) c;
		}
		catch (Exception e) {
			// not a color name
		}
		throw new NumberFormatException(s);
	}

	/**
	 * As toColor, but a null, empty or unreadable text gives the default color.
	 */
	public static Color parseColor(String s, Color defaultColor) {
		if (s == null || s.trim().length() == 0)
			return defaultColor;
		try {
			return toColor(s);
		}
		catch (NumberFormatException e) {
			return defaultColor;
		}
	}

	public static int toRgbValue(Color c) {
		return c.getRGB() & 0xFFFFFF;
	}

	/**
	 * "#rrggbb" for an RGB value.
	 */
	public static String toHtmlColor(int rgb) {
		String s = Integer.toHexString(rgb & 0xFFFFFF);
		while (s.length() < 6)
			s = "0" + s;
		return "#" + s;
	}

	public static String colorToString(Color c) { return toHtmlColor(toRgbValue(c)); }

	/**
	 * Lets the user choose a color; null when the chooser is cancelled.
	 */
	public static Color pickColor(String title, Color initial) {
		return JColorChooser.showDialog(null, title, initial);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Borders
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * A border with fixed insets that paints nothing. Subclasses paint and may compute the
	 * insets themselves.
	 */
	public static class BorderWrapper extends AbstractBorder {
		protected Insets insets;

		public BorderWrapper() {
			this(new Insets(0, 0, 0, 0));
		}

		public BorderWrapper(Insets insets) {
			this.insets = insets;
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(insets.top, insets.left, insets.bottom, insets.right);
		}

		public Insets getBorderInsets(Component c, Insets i) {
			Insets b = getBorderInsets(c);
			i.set(b.top, b.left, b.bottom, b.right);
			return i;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		}
	}

	public static class PaintedBorder extends BorderWrapper {
		public PaintedBorder(int width) {
			super(new Insets(width, width, width, width));
		}
	}

	/**
	 * The borders of an array nested from the first (outermost) to the last. The array is kept,
	 * so a slot set later (setBorderAt, or by the owner of the array) is used from then on; null
	 * slots are skipped.
	 */
	public static class BorderCycle extends AbstractBorder {
		private final Border[] borders;

		public BorderCycle(Border[] borders) {
			this.borders = borders;
		}

		public void setBorderAt(int index, Border border) {
			borders[index] = border;
		}

		public Insets getBorderInsets(Component c) {
			return combinedInsets(c, borders);
		}

		public Insets getBorderInsets(Component c, Insets i) {
			Insets b = getBorderInsets(c);
			i.set(b.top, b.left, b.bottom, b.right);
			return i;
		}

		public boolean isBorderOpaque() {
			return false;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			for (int i = 0; i < borders.length; i++) {
				Border b = borders[i];
				if (b == null)
					continue;
				b.paintBorder(c, g, x, y, w, h);
				Insets in = b.getBorderInsets(c);
				x += in.left;
				y += in.top;
				w -= in.left + in.right;
				h -= in.top + in.bottom;
			}
		}
	}

	/**
	 * One-pixel lines on the sides that have a color, in the order top, left, bottom, right;
	 * a null color leaves that side out.
	 */
	private static class SideLineBorder extends AbstractBorder {
		private final Color top, left, bottom, right;

		SideLineBorder(Color top, Color left, Color bottom, Color right) {
			this.top = top;
			this.left = left;
			this.bottom = bottom;
			this.right = right;
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(top != null ? 1 : 0, left != null ? 1 : 0,
				bottom != null ? 1 : 0, right != null ? 1 : 0);
		}

		public Insets getBorderInsets(Component c, Insets i) {
			Insets b = getBorderInsets(c);
			i.set(b.top, b.left, b.bottom, b.right);
			return i;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			Color old = g.getColor();
			if (top != null) {
				g.setColor(top);
				g.fillRect(x, y, w, 1);
			}
			if (left != null) {
				g.setColor(left);
				g.fillRect(x, y, 1, h);
			}
			if (bottom != null) {
				g.setColor(bottom);
				g.fillRect(x, y + h - 1, w, 1);
			}
			if (right != null) {
				g.setColor(right);
				g.fillRect(x + w - 1, y, 1, h);
			}
			g.setColor(old);
		}
	}

	public static Border createBorder(Color top, Color left, Color bottom, Color right) {
		return new SideLineBorder(top, left, bottom, right);
	}

	/**
	 * The frame of panels, scroll panes and text areas: a one-pixel line in the control shadow.
	 */
	public static Border createPanelBorder() {
		return BorderFactory.createLineBorder(MetalLookAndFeel.getControlDarkShadow());
	}

	/**
	 * A separator line along the top.
	 */
	public static Border createSeparatorBorder() {
		return createBorder(MetalLookAndFeel.getControlDarkShadow(), null, null, null);
	}

	public static Border emptyBorder() {
		return BorderFactory.createEmptyBorder();
	}

	/**
	 * A titled border with some space inside: the space is top, sides, bottom.
	 */
	public static Border createTitledBorder(String title, int justification, int top, int sides, int bottom) {
		TitledBorder tb = BorderFactory.createTitledBorder(title);
		tb.setTitleJustification(justification);
		return BorderFactory.createCompoundBorder(tb, new EmptyBorder(top, sides, bottom, sides));
	}

	public static Border createTitledBorder(String title) {
		return createTitledBorder(title, TitledBorder.DEFAULT_JUSTIFICATION, 0, 0, 0);
	}

	/**
	 * Nests the borders, the first outermost. The array is kept (see BorderCycle).
	 */
	public static Border combineBorders(Border[] borders) {
		return new BorderCycle(borders);
	}

	public static Border combineBorders(Border outer, Border inner) { return combineBorders(new Border[] {outer, inner}); }
	public static Border combineBorders(Border b1, Border b2, Border b3) { return combineBorders(new Border[] {b1, b2, b3}); }
	public static Border combineBorders(Border b1, Border b2, Border b3, Border b4) { return combineBorders(new Border[] {b1, b2, b3, b4}); }

	////////////////////////////////////////////////////////////////////////////
	//
	// Insets
	//
	////////////////////////////////////////////////////////////////////////////

	public static Insets uniformInsets(int n) {
		return new Insets(n, n, n, n);
	}

	/**
	 * The sum of the insets (null ones count as zero).
	 */
	public static Insets mergeInsets(Insets a, Insets b, Insets c) {
		Insets r = new Insets(0, 0, 0, 0);
		Insets[] all = {a, b, c};
		for (int i = 0; i < all.length; i++) {
			if (all[i] == null)
				continue;
			r.top += all[i].top;
			r.left += all[i].left;
			r.bottom += all[i].bottom;
			r.right += all[i].right;
		}
		return r;
	}

	public static Insets addInsets(Insets a, Insets b) { return mergeInsets(a, b, null); }

	/**
	 * The insets the borders give the component together (null borders are skipped).
	 */
	public static Insets combinedInsets(Component c, Border[] borders) {
		Insets r = new Insets(0, 0, 0, 0);
		for (int i = 0; i < borders.length; i++)
			if (borders[i] != null)
				r = mergeInsets(r, borders[i].getBorderInsets(c), null);
		return r;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Panels and split panes
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * A panel holding the component at a BorderLayout position, so it keeps its preferred size
	 * along that edge.
	 */
	public static JPanel wrapInPanel(Component c, String position) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, position);
		return p;
	}

	/**
	 * As wrapInPanel, with empty space around: top, left, bottom, right.
	 */
	public static JPanel wrapInPanel(Component c, String position, int top, int left, int bottom, int right) {
		JPanel p = wrapInPanel(c, position);
		p.setBorder(new EmptyBorder(top, left, bottom, right));
		return p;
	}

	/**
	 * A vertical split pane with the top and bottom components and no border of its own.
	 * resizeWeight is the share of extra space the top gets; a negative weight keeps the default.
	 */
	public static JSplitPane createSplitPane(Component top, Component bottom, double resizeWeight) {
		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, top, bottom);
		sp.setBorder(null);
		sp.setOneTouchExpandable(false);
		if (resizeWeight >= 0)
			sp.setResizeWeight(resizeWeight);
		return sp;
	}

	public static JSplitPane createSplitPane(Component top, Component bottom, double resizeWeight, Border border) {
		JSplitPane sp = createSplitPane(top, bottom, resizeWeight);
		sp.setBorder(border);
		return sp;
	}

	public static JSplitPane createSplitPane(Component top, Component bottom) { return createSplitPane(top, bottom, 0.5); }

	/**
	 * A panel with one component above the other, both filling it; weight is the share of extra
	 * height the upper one gets.
	 */
	public static JPanel pairWeighted(Component top, Component bottom, double weight) {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = weight;
		p.add(top, c);
		c.weighty = 1.0 - weight;
		p.add(bottom, c);
		return p;
	}

	public static JPanel pair(Component top, Component bottom) { return pairWeighted(top, bottom, 0.5); }

	/**
	 * Puts the divider at the ratio (0..1) of the pane; done again once the pane is laid out if
	 * it has no size yet.
	 */
	public static void setSplitRatio(final JSplitPane sp, final double ratio, double resizeWeight) {
		sp.setResizeWeight(resizeWeight);
		if (ratio < 0 || ratio > 1)
			return;
		if (sp.getWidth() > 0 && sp.getHeight() > 0)
			sp.setDividerLocation(ratio);
		else
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					sp.setDividerLocation(ratio);
				}
			});
	}

	/**
	 * Puts the header above the scrolled view.
	 */
	public static void attachHeader(JScrollPane sp, Component header) {
		sp.setColumnHeaderView(header);
	}

	/**
	 * Adds a wrapping, non-editable text line with the background to a panel.
	 */
	public static void addText(Container panel, String text, Color background) {
		JTextArea ta = new JTextArea(text);
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setBackground(background);
		ta.setFont(UIManager.getFont("Label.font"));
		ta.setBorder(new EmptyBorder(2, 4, 2, 4));
		panel.add(ta);
	}

	public static void addSeparator(Container panel, Color background) {
		JSeparator sep = new JSeparator();
		sep.setBackground(background);
		panel.add(sep);
	}

	public static JProgressBar createProgressBar() {
		JProgressBar pb = new JProgressBar(0, 100);
		pb.setStringPainted(true);
		return pb;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Component sizes and styles
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Gives all the components the largest preferred width and height among them. Null slots
	 * (buttons a dialog leaves out) are skipped.
	 */
	public static void makeSameSize(Component[] cs) {
		int w = 0, h = 0;
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == null) continue;
			Dimension d = cs[i].getPreferredSize();
			w = Math.max(w, d.width);
			h = Math.max(h, d.height);
		}
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == null) continue;
			Dimension d = new Dimension(w, h);
			cs[i].setPreferredSize(d);
			if (cs[i] instanceof JComponent)
				((JComponent) cs[i]).setMinimumSize(d);
		}
	}

	public static void alignButtons(Component a, Component b) { makeSameSize(new Component[] {a, b}); }
	public static void matchButtonSizes(Component a, Component b, Component c) { makeSameSize(new Component[] {a, b, c}); }

	/**
	 * Gives the labels the largest preferred width among them, so the fields after them line up.
	 * Null entries (rows left out) are skipped.
	 */
	public static void alignLabels(JComponent[] labels) {
		int w = 0;
		for (int i = 0; i < labels.length; i++)
			if (labels[i] != null)
				w = Math.max(w, labels[i].getPreferredSize().width);
		for (int i = 0; i < labels.length; i++)
			if (labels[i] != null)
				labels[i].setPreferredSize(new Dimension(w, labels[i].getPreferredSize().height));
	}

	public static void alignLabels(JComponent a, JComponent b) { alignLabels(new JComponent[] {a, b}); }
	public static void alignLabels(JComponent a, JComponent b, JComponent c) { alignLabels(new JComponent[] {a, b, c}); }

	/**
	 * Gives the components the same preferred height.
	 */
	public static void alignComponents(JComponent[] cs, int height) {
		for (int i = 0; i < cs.length; i++)
			cs[i].setPreferredSize(new Dimension(cs[i].getPreferredSize().width, height));
	}

	/**
	 * Makes the button as high as the field it stands next to.
	 */
	public static void linkToField(AbstractButton button, JComponent field) {
		int h = field.getPreferredSize().height;
		button.setPreferredSize(new Dimension(button.getPreferredSize().width, h));
	}

	/**
	 * A text field that shows a value: not editable, with the panel background.
	 */
	public static void styleTextField(JTextComponent field) {
		field.setEditable(false);
		field.setBackground(MetalLookAndFeel.getControl());
	}

	/**
	 * A label used as a header: bold.
	 */
	public static void styleLabel(JLabel label) {
		Font f = label.getFont();
		if (f != null)
			label.setFont(f.deriveFont(Font.BOLD));
		label.setBorder(new EmptyBorder(2, 4, 2, 4));
	}

	/**
	 * Draws a label's text, underlined and struck through when asked.
	 */
	public static void drawLabelText(Graphics g, String text, int x, int y, boolean underline, boolean strikethrough) {
		g.drawString(text, x, y);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(text);
		if (underline)
			g.fillRect(x, y + 1, w, 1);
		if (strikethrough)
			g.fillRect(x, y - fm.getAscent() / 3, w, 1);
	}

	/**
	 * True when the component's text does not fit the width of the rectangle.
	 */
	public static boolean isClipped(JComponent c, Rectangle r) {
		String text = c instanceof JLabel ? ((JLabel) c).getText() : null;
		if (text == null)
			return false;
		Insets in = c.getInsets();
		FontMetrics fm = c.getFontMetrics(c.getFont());
		return fm.stringWidth(text) > r.width - in.left - in.right;
	}

	public static boolean fitsWithin(JComponent c, Rectangle r) { return !isClipped(c, r); }

	/**
	 * Repaints the region at once.
	 */
	public static void paintRegion(JComponent c, Rectangle r) {
		c.paintImmediately(r);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Text, combo boxes, lists, tables, trees
	//
	////////////////////////////////////////////////////////////////////////////

	public static boolean hasContent(JTextComponent c) {
		String s = c.getText();
		return s != null && s.trim().length() > 0;
	}

	public static boolean hasSelection(JTextComponent c) {
		return c.getSelectionStart() != c.getSelectionEnd();
	}

	/**
	 * The text in the combo's editor when it is editable, else the selected item's text.
	 */
	public static String getComboText(JComboBox combo) {
		if (combo.isEditable()) {
			Component ed = combo.getEditor().getEditorComponent();
			if (ed instanceof JTextComponent)
				return ((JTextComponent) ed).getText();
		}
		Object o = combo.getSelectedItem();
		return o == null ? "" : o.toString();
	}

	public static void setComboText(JComboBox combo, String text) {
		if (combo.isEditable())
			combo.getEditor().setItem(text);
		combo.setSelectedItem(text);
	}

	public static void makeEditable(JComboBox combo) {
		combo.setEditable(true);
	}

	public static void setComboHeight(JComboBox combo, int height) {
		combo.setPreferredSize(new Dimension(combo.getPreferredSize().width, height));
	}

	/**
	 * Selects the item; an item not in the list is put at the top first.
	 */
	public static void selectItem(JComboBox combo, Object item) {
		if (item == null)
			return;
		for (int i = 0; i < combo.getItemCount(); i++)
			if (item.equals(combo.getItemAt(i))) {
				combo.setSelectedIndex(i);
				return;
			}
		combo.insertItemAt(item, 0);
		combo.setSelectedIndex(0);
	}

	/**
	 * Combo boxes of file names and choices: editable, wide lists.
	 */
	public static void configureCombo(JComboBox combo) {
		combo.setEditable(true);
		combo.setMaximumRowCount(12);
	}

	public static void configureComponent(JComponent c) {
		if (c instanceof JComboBox)
			((JComboBox) c).setMaximumRowCount(12);
		c.setFont(UIManager.getFont("TextField.font"));
	}

	/**
	 * Lists: single selection, the list font.
	 */
	public static void configureList(JComponent list) {
		if (list instanceof JList)
			((JList) list).setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(UIManager.getFont("List.font"));
	}

	/**
	 * Makes a list show its model again after the items changed in place.
	 */
	public static void refreshList(JList list) {
		list.revalidate();
		list.repaint();
	}

	/**
	 * Tables: no grid, single row selection, no reordering of columns.
	 */
	public static void configureTable(JTable table) {
		table.setShowGrid(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
	}

	public static void scrollToIndex(JList list, int index) {
		if (index >= 0)
			list.ensureIndexIsVisible(index);
	}

	public static void scrollToRow(JTable table, int row) {
		if (row >= 0)
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	public static void scrollToPath(JTree tree, TreePath path) {
		if (path != null)
			tree.scrollPathToVisible(path);
	}

	public static void scrollIntoView(JComponent c, Rectangle r) {
		c.scrollRectToVisible(r);
	}

	/**
	 * Expands the node and everything under it.
	 */
	public static void expandTree(JTree tree, TreeNode node) {
		TreePath path = new TreePath(((DefaultMutableTreeNode) node).getPath());
		expandPath(tree, path, node);
	}

	private static void expandPath(JTree tree, TreePath path, TreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode child = node.getChildAt(i);
			expandPath(tree, path.pathByAddingChild(child), child);
		}
		tree.expandPath(path);
	}

	/**
	 * Shows the HTML in the pane from its top; a null base keeps the document base.
	 */
	public static void setHtml(JEditorPane pane, String html, URL base, boolean focusable) {
		pane.setContentType("text/html");
		pane.setEditable(false);
		pane.setFocusable(focusable);
		pane.setText(html);
		if (base != null && pane.getDocument() instanceof HTMLDocument)
			((HTMLDocument) pane.getDocument()).setBase(base);
		pane.setCaretPosition(0);
	}

	public static void setHtmlText(JEditorPane pane, String html) { setHtml(pane, html, null, true); }

	/**
	 * As setHtml; keepPosition keeps the view where it was.
	 */
	public static void showPage(JEditorPane pane, String html, URL base, boolean keepPosition) {
		int pos = pane.getCaretPosition();
		setHtml(pane, html, base, true);
		if (keepPosition)
			pane.setCaretPosition(Math.min(pos, pane.getDocument().getLength()));
	}

	/**
	 * Removes the error highlight a field gets for a wrong value.
	 */
	public static void clearErrorMark(JComponent c) {
		c.setBorder(UIManager.getBorder(c instanceof JComboBox ? "ComboBox.border" : "TextField.border"));
		c.setToolTipText(null);
	}

	/** The last text chosen in a pick-a-text dialog. */
	private static String resultText;

	public static void setResultText(String text) {
		resultText = text;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Clipboard and browser
	//
	////////////////////////////////////////////////////////////////////////////

	public static void copyToClipboard(String text) {
		StringSelection s = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
	}

	/**
	 * Opens the address in the desktop browser; false when that is not possible.
	 */
	public static boolean openUri(String uri) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(uri));
				return true;
			}
		}
		catch (Exception e) {
			// no browser
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Popup menus
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * A popup menu whose key handling the component that opened it can forward keys to.
	 */
	public static class PopupMenu extends JPopupMenu {
		public PopupMenu() {
		}

		public void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
		}
	}

	/**
	 * Shows the menu at x, y of the component, moved so that it stays on the screen.
	 */
	public static void showPopup(JPopupMenu menu, Component c, int x, int y) {
		if (!c.isShowing()) {
			menu.show(c, x, y);
			return;
		}
		Dimension size = menu.getPreferredSize();
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, c);
		Rectangle screen = c.getGraphicsConfiguration().getBounds();
		if (p.x + size.width > screen.x + screen.width)
			x -= p.x + size.width - (screen.x + screen.width);
		if (p.y + size.height > screen.y + screen.height)
			y -= p.y + size.height - (screen.y + screen.height);
		menu.show(c, x, y);
	}

	/**
	 * Shows the menu under the component, shifted by dx, dy.
	 */
	public static void showBelow(JPopupMenu menu, Component c, int dx, int dy) {
		showPopup(menu, c, dx, c.getHeight() + dy);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Windows, dialogs and cursors
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The window the component is in (the component itself when it is a window).
	 */
	public static Window findWindow(Component c) {
		if (c == null || c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Shows the wait cursor on the component's window until the events being handled now are
	 * done.
	 */
	public static void prepareForDialog(Component c) {
		final Window w = findWindow(c);
		if (w == null)
			return;
		w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				w.setCursor(null);
			}
		});
	}

	/**
	 * Centers the window on its owner, or on the screen when it has none.
	 */
	public static void centerWindow(Component c) {
		Window w = findWindow(c);
		if (w == null)
			return;
		w.setLocationRelativeTo(w.getOwner() != null && w.getOwner().isShowing() ? w.getOwner() : null);
		keepOnScreen(w);
	}

	public static void centerOnScreen(Component c) {
		Window w = findWindow(c);
		if (w != null)
			w.setLocationRelativeTo(null);
	}

	private static void keepOnScreen(Window w) {
		if (GraphicsEnvironment.isHeadless())
			return;
		Rectangle screen = w.getGraphicsConfiguration().getBounds();
		Rectangle r = w.getBounds();
		r.width = Math.min(r.width, screen.width);
		r.height = Math.min(r.height, screen.height);
		r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
		r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
		w.setBounds(r);
	}

	/**
	 * Sizes a window to its content: the preferred size, at least width x height and, when
	 * maxWidth/maxHeight are positive, at most that; zero limits give exactly width x height.
	 */
	public static void fitWindow(Window w, int width, int height, int maxWidth, int maxHeight) {
		Dimension pref = w.getPreferredSize();
		int ww = maxWidth > 0 ? Math.max(width, Math.min(pref.width, maxWidth)) : width;
		int hh = maxHeight > 0 ? Math.max(height, Math.min(pref.height, maxHeight)) : height;
		if (ww > 0 && hh > 0)
			w.setSize(ww, hh);
		else
			w.pack();
		keepOnScreen(w);
	}

	/**
	 * Makes the window no smaller than minWidth x minHeight (when positive), packed when it has
	 * no size yet (width, height are the wanted size), and inside the screen.
	 */
	public static void fitWindowSize(Window w, int width, int height, int minWidth, int minHeight) {
		if (w.getWidth() <= 0 || w.getHeight() <= 0) {
			if (width > 0 && height > 0)
				w.setSize(width, height);
			else
				w.pack();
		}
		if (minWidth > 0 && minHeight > 0) {
			w.setMinimumSize(new Dimension(minWidth, minHeight));
			w.setSize(Math.max(w.getWidth(), minWidth), Math.max(w.getHeight(), minHeight));
		}
		keepOnScreen(w);
	}

	/**
	 * Commits what is being typed in the window: the focused text field's value and a table
	 * cell being edited.
	 */
	public static void commitEdits(Component c) {
		Window w = findWindow(c);
		Component f = w != null ? w.getFocusOwner() : null;
		if (f instanceof javax.swing.JFormattedTextField) {
			try {
				((javax.swing.JFormattedTextField) f).commitEdit();
			}
			catch (java.text.ParseException e) {
				// the old value stays
			}
		}
		JTable t = f instanceof JTable ? (JTable) f : (JTable) SwingUtilities.getAncestorOfClass(JTable.class, f);
		if (t != null && t.isEditing())
			t.getCellEditor().stopCellEditing();
	}

	/**
	 * Binds Escape to closing the dialog the container is in (the default button is the root
	 * pane's own binding).
	 */
	public static void installDefaultKeys(Container content) {
		if (!(content instanceof JComponent))
			return;
		JComponent jc = (JComponent) content;
		jc.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "syrenix.close");
		jc.getActionMap().put("syrenix.close", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Window w = findWindow((Component) e.getSource());
				if (w != null)
					w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/**
	 * Dialog root panes: window decorations by the look and feel when it offers them.
	 */
	public static void prepareRootPane(RootPaneContainer rpc) {
		if (rpc instanceof JDialog && JDialog.isDefaultLookAndFeelDecorated())
			rpc.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
	}

	public static void prepareWindow(Window w) {
		if (w instanceof RootPaneContainer)
			prepareRootPane((RootPaneContainer) w);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Messages
	//
	////////////////////////////////////////////////////////////////////////////

	public static void showMessage(Component parent, String text, String title) {
		JOptionPane.showMessageDialog(parent, text, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component parent, String title, String text) {
		JOptionPane.showMessageDialog(parent, text, title, JOptionPane.WARNING_MESSAGE);
	}
}
