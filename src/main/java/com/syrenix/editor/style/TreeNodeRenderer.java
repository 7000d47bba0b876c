/*
 * Renders JTree rows whose nodes hold AreaView objects. The same panel is reused for every row and
 * refilled on each call with the standard renderer's component and a label carrying the view's
 * icon and description. The fonts are derived once in the constructor from the tree's font.
 * Frameset nodes show in bold and as branches, and the others show in italics and as leaves.
 * Tooltips come from the view, and only when shifted is true.
 */
package com.syrenix.editor.style;

import com.syrenix.ui.AbstractCellPanel;
import com.syrenix.ui.CellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each row as a standard tree renderer (icon) followed by a separate text label. Every
 * node's user object must be an AreaView.
 */
class TreeNodeRenderer extends AbstractCellPanel
  implements CellRenderer
{
  private DefaultTreeCellRenderer treeRenderer;
  private JLabel textLabel;
  private Font boldFont;
  private Font italicFont;

  TreeNodeRenderer(JTree tree)
  {
    setLayout(new BorderLayout(1, 0));

    treeRenderer = new DefaultTreeCellRenderer();

    textLabel = new JLabel();
    textLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    textLabel.setForeground(tree.getForeground());

    // Both fonts are derived from a copy of the tree's font, so its existing style bits are kept
    // and the chosen bit is added.
    Font font = new Font(tree.getFont().getAttributes());
    boldFont = font.deriveFont((font.getStyle()|Font.BOLD));
    italicFont = font.deriveFont((font.getStyle()|Font.ITALIC));

    treeRenderer.setFont(font);
  }

  public final Component getTreeCellRendererComponent(JTree tree,
    Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // The lead selection row is always drawn as selected.
    if (row == tree.getLeadSelectionRow())
      sel = true;

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    AreaView panel = (AreaView) node.getUserObject();
    boolean isFrameset = panel.getFrame().isFrameSet();
    // The tree's leaf flag is overridden: framesets draw as branches and all other nodes as
    // leaves, which decides the standard renderer's icon.
    if (isFrameset)
    {
      textLabel.setFont(boldFont);
      leaf = false;
    }
    else
    {
      textLabel.setFont(italicFont);
      leaf = true;
    }

    JLabel renderer = (JLabel)
      treeRenderer.getTreeCellRendererComponent(
        tree, value, sel, expanded, leaf, row, hasFocus);
    Icon icon = panel.getIcon();
    textLabel.setIcon(icon);
    boolean enabled = !panel.isDisabled();
    if (enabled)
    {
      renderer.setEnabled(true);
      textLabel.setEnabled(true);
    }
    else
    {
      // The renderer's current icon is also set as its disabled icon, so an icon still shows while
      // the row is disabled.
      renderer.setDisabledIcon(renderer.getIcon());
      renderer.setEnabled(false);
      textLabel.setDisabledIcon(icon);
      textLabel.setEnabled(false);
    }
    textLabel.setText(panel.getDescription());

    // Children are cleared and added again on each call because one panel serves every row.
    // validated is cleared after the contents change.
    removeAll();
    add(renderer, BorderLayout.WEST);
    add(textLabel, BorderLayout.CENTER);
    validated = false;
    return this;
  }

  public String getTooltipText(Object item, boolean shifted)
  {
    // Without shifted there is no tooltip at all.
    if (!shifted)
      return null;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) item;
    AreaView panel = (AreaView) node.getUserObject();
    return panel.getToolTipText();
  }

  @Override
  public Dimension getPreferredSize()
  {
    // Adds 3 pixels to the preferred width and keeps the height; example: 120x18 becomes 123x18.
    Dimension d = super.getPreferredSize();
    if (d != null)
      d = new Dimension(d.width + 3, d.height);
    return d;
  }
}
