/*
 * Paints one row of the document tree. getTreeCellRendererComponent rebuilds the panel's labels
 * for the given DocNode and stores colours, indent and flags in fields. getPreferredSize and paint
 * then read those fields, so that call must come before each paint of the row. A ProxyItem row
 * gets a compact layout with no icon, and its tags come from its delegate. Other rows show the
 * node's text and icon, optional expand and split icons, and up to three coloured tags describing
 * the element's format. paint fills the background, draws the borders and records the expand and
 * split icon rectangles on the node.
 */
package com.syrenix.editor;

import com.syrenix.ui.AbstractCellPanel;
import com.syrenix.editor.ui.CellLayout;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

final class NodeCellRenderer extends AbstractCellPanel {

	/**
	 * Source of the window styles at construction and of indentWidth while rendering.
	 */
	private DocTree tree;

	private MainWindow context;

	private Resources styles;

	private CellLayout layout;

	/**
	 * Node from the last render call; paint writes the icon rectangles back into it.
	 */
	private DocNode node;

	/**
	 * Height taken from the node's getViewHeight and used as the preferred height, whatever the
	 * labels need.
	 */
	private int rowHeight;

	/**
	 * Horizontal offset of the painted background and borders: zero for proxy rows, indentWidth
	 * otherwise, plus one for PageMenuController nodes.
	 */
	private int indent;

	private Color fillColor;

	private Color topBorderColor;

	private Color leftBorderColor;

	private Color bottomBorderColor;

	private boolean showTop;

	private boolean showBottom;

	private JLabel iconLabel;

	private JLabel expandIconLabel;

	private JLabel splitIconLabel;

	private boolean hasExpandIcon;

	private boolean hasSplitIcon;

	/**
	 * True only for ProxyItem rows. It shifts painting up one pixel and makes updateTags read the
	 * delegate node.
	 */
	private boolean compact;

	private JLabel[] tagLabels = null;
	
	private int tagCount;

	private static final Color NO_OUTPUT_COLOR = new Color(0x999999);

	private static final Color PARS_COLOR = new Color(0x9999CC);

	private static final Color TEXT_COLOR = new Color(0x80B080);

	private static final Color TABLE_COLOR = new Color(0xCC9999);

	private static final Color LIST_COLOR = new Color(0xCC9966);

	// constraints passed to CellLayout when adding the labels
	private static final int[] SPLIT_CONSTRAINTS = new int[] { 0, 1 };

	private static final int[] DEFAULT_CONSTRAINTS = new int[] { 0, 3 };

	private static final int[] TAG_CONSTRAINTS = new int[] { 2, 0 };

	NodeCellRenderer(DocTree tree) {
		layout = new CellLayout();
		this.setLayout(layout);
		{
			this.tree = tree;
			context = tree.getStyles();
			styles = context.toolIcons;
		}
		{
			iconLabel = new JLabel();
			iconLabel.setIconTextGap(8);
			iconLabel.setFont(styles.titleFont);
			expandIconLabel = new JLabel();
			splitIconLabel = new JLabel();
			// Three labels suffice because the longest branch in updateTags adds three tags
			// (format 3 with type code 9 or 10).
			tagLabels = new JLabel[3];
			for(int i = 0; i < tagLabels.length; i++) {
				JLabel label = new JLabel();
				label.setFont(styles.tagFont);
				tagLabels[i] = label;
			}
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// value must be a DocNode, or the cast throws ClassCastException.
		node = (DocNode) value;
		rowHeight = node.getViewHeight();
		NodeAppearance style = node.getStyle();
		// The same panel renders every row and each row may need a different set of labels, so
		// children are removed and re-added on every call.
		this.removeAll();
		this.add(iconLabel, DEFAULT_CONSTRAINTS);
		if(node instanceof ProxyItem) {
			iconLabel.setText(null);
			iconLabel.setIcon(null);
			hasExpandIcon = false;
			hasSplitIcon = false;
			compact = true;
			layout.setMode(0);
			updateTags(node);
			indent = 0;
			// For proxy rows, node.isExpanded() picks between the highlighted and the normal
			// colour set; no top border is drawn.
			if(node.isExpanded()) {
				fillColor = style.hoverColor;
				leftBorderColor = style.focusColor;
				bottomBorderColor = style.shadowColor;
			} else {
				fillColor = style.textColor;
				leftBorderColor = style.backgroundColor;
				bottomBorderColor = style.borderColor;
			}
			showTop = false;
			showBottom = true;
		} else {
			iconLabel.setText(node.toString());
			iconLabel.setIcon(style.getIcon(node.isSelectable()));
			TemplateElement item = node.getModel();
			hasExpandIcon = item.isKeepTogether();
			// The split icon needs a Section whose hasBreak is true. When both icons show, the
			// expand icon takes SPLIT_CONSTRAINTS instead of the default.
			hasSplitIcon = item instanceof Section && ((Section) item).hasBreak();
			if(hasExpandIcon) {
				expandIconLabel.setIcon(node.isSelectable() ? styles.selectableExpandIcon
						: styles.expandIcon);
				this.add(expandIconLabel, hasSplitIcon ? SPLIT_CONSTRAINTS
						: DEFAULT_CONSTRAINTS);
			}
			if(hasSplitIcon) {
				splitIconLabel.setIcon(node.isSelectable() ? styles.selectableSplitIcon
						: styles.splitIcon);
				this.add(splitIconLabel, DEFAULT_CONSTRAINTS);
			}
			compact = false;
			layout.setMode(1);
			updateTags(node);
			if(value instanceof PageMenuController) {
				indent = this.tree.indentWidth + 1;
			} else {
				indent = this.tree.indentWidth;
			}
			if(node.isExpanded()) {
				iconLabel.setForeground(styles.selectedColor);
				fillColor = style.hoverColor;
				leftBorderColor = style.focusColor;
				topBorderColor = style.focusColor;
				bottomBorderColor = style.shadowColor;
			} else {
				iconLabel.setForeground(node.isSelectable() ? styles.selectableColor
						: styles.normalColor);
				fillColor = style.textColor;
				leftBorderColor = style.backgroundColor;
				topBorderColor = style.backgroundColor;
				bottomBorderColor = style.borderColor;
			}
			showTop = true;
			// The bottom border is dropped only when the tree reports this row expanded and the
			// node is a NodeActions. A collapsed NodeActions row, or any expanded row of another
			// type, keeps it. This uses the JTree expanded argument, not node.isExpanded().
			showBottom = !expanded || !(node instanceof NodeActions);
		}
		// Each pending flag is cleared whenever its icon is absent. So propsPending stays set only
		// on nodes showing the expand icon, and mainPending only on nodes showing the split icon.
		if(!hasExpandIcon) {
			node.propsPending = false;
		}
		if(!hasSplitIcon) {
			node.mainPending = false;
		}
		validated = false;
		return this;
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if(size != null) {
			// widen the cell far beyond its content so it spans the whole row
			size = new Dimension(size.width + 0x3FFFFFFF + 3, rowHeight);
		}
		// A null size from the superclass is returned unchanged.
		return size;
	}

	public void paint(Graphics g) {
		// Each icon rectangle is built from the label's preferred size at the origin, converted
		// into this panel's coordinates and stored on the node. null marks an icon that is not
		// shown.
		if(hasExpandIcon) {
			node.iconBounds = SwingUtilities.convertRectangle(expandIconLabel,
					new Rectangle(expandIconLabel.getPreferredSize()), this);
		} else {
			node.iconBounds = null;
		}
		if(hasSplitIcon) {
			node.warnIconBounds = SwingUtilities.convertRectangle(
					splitIconLabel, new Rectangle(splitIconLabel
							.getPreferredSize()), this);
		} else {
			node.warnIconBounds = null;
		}
		int x2 = getWidth();
		int y2 = getHeight();
		// Compact rows are painted one pixel higher and one pixel taller. With indent 0 and height
		// 20, the fill covers panel rows -1 through 19.
		if(compact) {
			g.translate(indent, -1);
			y2++;
		} else {
			g.translate(indent, 0);
		}
		g.setColor(fillColor);
		g.fillRect(0, 0, x2, y2);
		g.setColor(leftBorderColor);
		g.drawLine(0, 0, 0, y2 - 1);
		if(showTop) {
			g.setColor(topBorderColor);
			g.drawLine(1, 0, x2 - 1, 0);
		}
		if(showBottom) {
			g.setColor(bottomBorderColor);
			g.drawLine(0, y2 - 1, x2 - 1, y2 - 1);
		}
		// Undoing the translation before super.paint keeps the child labels at their laid-out
		// positions rather than shifted by the indent.
		g.translate(-indent, compact ? 1 : 0);
		super.paint(g);
	}

	private void updateTags(DocNode node) {
		if(tagLabels == null) {
			return;
		}
		// tagCount restarts at zero so addTag refills labels from the first one. Returning here
		// leaves the row without tags.
		tagCount = 0;
		if(node instanceof NodeActions && !node.isExpandable()) {
			return;
		}
		// compact is set only on the ProxyItem path. Tag selection and the later colour checks
		// therefore use the delegate node instead of the proxy.
		if(compact) {
			node = (DocNode) ((ProxyItem) node).getDelegate();
		}
		TemplateElement item = node.getModel();
		if(item instanceof Section) {
			Section section = (Section) item;
			int formatType = section.getFormatType();
			// Tags follow the section's format type, refined for some formats by its type code.
			// For example, format 3 with type code 9 yields [table header], [par] and [text].
			// Codes not listed add no tag.
			switch(formatType) {
				case 0:
					addTag("[no output]", NO_OUTPUT_COLOR);
					break;
				case 2:
				case 3:
					switch(section.getTypeCode()) {
						case 9:
							addTag("[table header]", TABLE_COLOR);
							break;
						case 10:
							addTag("[table footer]", TABLE_COLOR);
							break;
					}
					if(formatType == 2) {
						addTag("[pars]", PARS_COLOR);
					} else {
						addTag("[par]", PARS_COLOR);
						addTag("[text]", TEXT_COLOR);
					}
					break;
				case 12:
					switch(section.getTypeCode()) {
						case 9:
							addTag("[header rows]", TABLE_COLOR);
							break;
						case 10:
							addTag("[footer rows]", TABLE_COLOR);
							break;
						case 11:
						case 12:
							addTag("[body rows]", TABLE_COLOR);
							break;
					}
					break;
				case 4:
					addTag("[TABLE]", TABLE_COLOR);
					break;
				case 15:
				case 17:
					addTag("[list items]", LIST_COLOR);
					break;
				case 16:
					addTag("[list item]", LIST_COLOR);
					addTag("[pars]", PARS_COLOR);
					break;
				case 18:
					addTag("[list item]", LIST_COLOR);
					addTag("[text]", TEXT_COLOR);
					break;
				case 5:
				case 6:
					addTag("[LIST]", LIST_COLOR);
					break;
				case 8:
					addTag("[text]", TEXT_COLOR);
					break;
			}
		} else if(item.getType() != 0) {
			switch(item.getLevel()) {
				case 0:
					addTag("[no output]", NO_OUTPUT_COLOR);
					break;
				case 2:
					addTag("[pars]", PARS_COLOR);
					break;
				case 8:
					addTag("[text]", TEXT_COLOR);
					break;
				case 12:
					addTag("[body rows]", TABLE_COLOR);
					break;
				case 9:
					addTag("[table header]", TABLE_COLOR);
					break;
				case 10:
					addTag("[table footer]", TABLE_COLOR);
					break;
				case 17:
				case 15:
					addTag("[list items]", LIST_COLOR);
					break;
			}
		}
		// An expanded node recolours all three labels with selectedColor, and a selectable one
		// with selectableColor, overriding the per-tag colours. Otherwise the colours set by
		// addTag stay.
		if(node.isExpanded()) {
			for(int i = tagLabels.length; --i >= 0;) {
				tagLabels[i].setForeground(styles.selectedColor);
			}
		} else if(node.isSelectable()) {
			for(int i = tagLabels.length; --i >= 0;) {
				tagLabels[i].setForeground(styles.selectableColor);
			}			
		}
	}
	
	private void addTag(String text, Color color) {
		// At most three addTag calls may follow each reset of tagCount, since that is the array
		// length.
		JLabel label = tagLabels[tagCount++];
		label.setText(text);
		label.setForeground(color);
		this.add(label, TAG_CONSTRAINTS);
	}

}
