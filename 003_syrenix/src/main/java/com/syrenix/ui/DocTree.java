/*
 * Shows a document's section hierarchy as a single-selection Swing tree whose nodes are built from
 * TemplateElement kinds and styled from the context's stock sections. The constructor wires the
 * root node into a DefaultTreeModel. initTree then installs a Metal tree UI with a custom line
 * colour, icons and indents, and registers the tree as its own mouse, expansion and selection
 * listener. Mouse presses and moves find the row under the pointer through nodeAt, which drives
 * selection, popup menus and each node's pendingLeft and pendingRight hover flags. Expanding or
 * collapsing a node toggles its enabled state and refreshes the owner's right side, except while
 * expandRecursively sets suppressEvents.
 */
package com.syrenix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.syrenix.util.Selectable;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.Section;

final class DocTree extends JTree implements MouseListener, MouseMotionListener, TreeWillExpandListener, TreeExpansionListener, TreeSelectionListener, Selectable {

   private SyncSplitPane owner;
   private AppContext context;
   private ResourceLoader iconSource;
   private SectionNode root;
   private DefaultTreeModel model;

   /**
    * Total indent per tree level in pixels; initTree sets it to 20 and splits it into a left child
    * indent of 8 and a right child indent of 12.
    */
   int indentWidth;
   /**
    * Added, with 4 more pixels, to the heights computed in getPreferredSize and
    * scrollNodeIntoView.
    */
   int extraHeight = 0; // extra pixels added to the row height

   /**
    * While true, treeExpanded and treeCollapsed return at once, so a bulk expansion does not move
    * the selection or refresh the right side once per node.
    */
   private boolean suppressEvents = false;

   DocTree(SyncSplitPane owner, TemplateElement type)
   {
      this.owner = owner;
      this.context = owner.getFrame();
      this.iconSource = context.getResourceLoader();

      // The fields above are set first because createNode hands this tree to the new root's attach
      // call; attachTree runs only after the model is installed.
      root = createNode(type);
      model = new DefaultTreeModel(root);
      setModel(model);
      root.attachTree(this);

      initTree();
   }

   private void initTree()
   {
      final Color lineColor = new Color(0x666699);

      // Specialize tree for custom tree line color
      BasicTreeUI treeUi = new MetalTreeUI()
      {
         @Override
         protected Color getHashColor()
         {
            return lineColor;
         }
      };
      setUI(treeUi);
      putClientProperty("JTree.lineStyle", "Angled");

      // Override default tree expand/collapse icons
      Icon expandIcon, collapseIcon;
      expandIcon = iconSource.loadIcon("com/syrenix/icons/stree-expanded.gif");
      collapseIcon = iconSource.loadIcon("com/syrenix/icons/stree-collapsed.gif");

      // The default expand and collapse icons stay unless both custom icons load, so a loaded icon
      // is never paired with a default one.
      if (expandIcon != null && collapseIcon != null)
      {
         treeUi.setExpandedIcon(expandIcon);
         treeUi.setCollapsedIcon(collapseIcon);
      }

      indentWidth = 20;
      final int LEFT_INDENT = 8;

      // 20 minus 8 gives 12, so the left and right child indents add up to indentWidth.
      int rightIndent = indentWidth - LEFT_INDENT;
      treeUi.setLeftChildIndent(LEFT_INDENT);
      treeUi.setRightChildIndent(rightIndent);

      // Disable multiple selection
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      setCellRenderer(new SectionRenderer(this));

      addMouseListener(this);
      addMouseMotionListener(this);
      addTreeWillExpandListener(this);
      addTreeExpansionListener(this);
      addTreeSelectionListener(this);

      setRootVisible(true);

      // With no root handles and a visible root, the root row shows no toggle, and
      // treeWillCollapse vetoes collapsing it as well.
      setShowsRootHandles(false);
      // A toggle count of 100 keeps double clicks from expanding or collapsing rows, which leaves
      // the double click to mouseClicked.
      setToggleClickCount(100);

      setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
      setRequestFocusEnabled(false);
   }

   @Override
   public boolean isFocusTraversable()
   {
      return false;
   }

   @Override
   public Dimension getPreferredSize()
   {
      // Width is reduced by Integer.MAX_VALUE / 2; height gets the extra row pixels
      Dimension size = super.getPreferredSize();
      // A null size from the superclass is returned unchanged.
      if (size != null)
      {
         int width = size.width - (Integer.MAX_VALUE / 2);
         // The height gets extraHeight plus 4 pixels, the same padding that scrollNodeIntoView
         // uses.
         int height = size.height + extraHeight + 4;

         size = new Dimension(width, height);
      }

      return size;
   }

   SyncSplitPane getOwner()
   {
      return owner;
   }

   AppContext getContext()
   {
      // Asks the owner for its frame on each call instead of returning the context field that the
      // constructor set.
      return owner.getFrame();
   }

   SectionNode createNode(TemplateElement type)
   {
      SectionNode newNode = null;
      // Each kind from 0 to 12 maps to one node class, and kinds 1 to 6 share ItemPropertiesMenu.
      // The attach call below needs a node, so callers must pass a kind in that range.
      switch (type.getKind())
      {
      case 0:
         newNode = new PageSectionMenu();
         break;

      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         newNode = new ItemPropertiesMenu();
         break;

      case 7:
         newNode = new AreaNodeView();
         break;

      case 8:
         newNode = new SectionPopup();
         break;

      case 9:
         newNode = new ProcessNode();
         break;

      case 10:
         newNode = new ProcessNodeFactory();
         break;

      case 11:
         newNode = new StockSectionPopup();
         break;

      case 12:
         newNode = new TemplateMenuView();
         break;
      }

      // attach links the new node to this tree and its element before it is returned, so callers
      // receive an attached node.
      newNode.attach(this, type);
      return newNode;
   }

   SectionNode createNodeAttached(TemplateElement type, boolean newItem)
   {
      SectionNode node = createNode(type);
      // newItem is set only after createNode has already attached the node.
      node.newItem = newItem;
      return node;
   }

   public SectionNode getRoot()
   {
      return root;
   }

   void refreshNode(SectionNode node)
   {
      model.nodeChanged(node);
   }

   void refreshRoot()
   {
      model.nodeChanged(root);
      // The root is reported changed to the model before its children are refreshed.
      root.refreshChildren();
   }

   // ----------------------------------------------------------------

   SectionStyle styleAt(int index)
   {
      // Stock section styles are looked up by index; styleFor uses the element's kind as that
      // index, the same number that createNode switches on.
      return context.stockSections.stockSectionAt(index);
   }

   SectionStyle styleFor(TemplateElement type)
   {
      return context.stockSections.stockSectionAt(type.getKind());
   }

   Icon iconAt(int index)
   {
      return context.stockSections.stockSectionAt(index).getIcon(false);
   }

   public boolean accepts(Object data)
   {
      return (data instanceof Section);
   }

   public void mousePressed(MouseEvent event)
   {
      // Focus moves to the right panel on every press, because the tree itself refuses focus.
      owner.getRightPanel().requestFocus();

      TreePath path = nodeAt(event.getX(), event.getY());

      // Move selection to node under cursor, if any
      if (path != null)
         setSelectionPath(path);

      // Both pressed and released are checked for popup triggers
      if (event.isPopupTrigger())
         showPopup(event.getX(), event.getY());
   }

   public void mouseReleased(MouseEvent event)
   {
      // Swing reports the popup trigger on press on some platforms and on release on others, which
      // is why both handlers check it.
      if (event.isPopupTrigger())
         showPopup(event.getX(), event.getY());
   }

   public void mouseClicked(MouseEvent event)
   {
      if (SwingUtilities.isLeftMouseButton(event))
      {
         TreePath path = nodeAt(event.getX(), event.getY());

         // Only a left-button double click on a row acts: it selects the row and calls removeSelf2
         // on that row's node.
         if (event.getClickCount() == 2 && path != null)
         {
            setSelectionPath(path);
            SectionNode node = (SectionNode) path.getLastPathComponent();
            node.removeSelf2();
         }
      }
   }

   public void mouseEntered(MouseEvent event)
   { // do nothing
   }

   public void mouseExited(MouseEvent event)
   {
      // Only the row under the exit point, if any, has its pending flags cleared; hover is cleared
      // in every case.
      TreePath path = nodeAt(event.getX(), event.getY());

      if (path != null)
      {
         SectionNode node = (SectionNode) path.getLastPathComponent();
         node.pendingLeft = false;
         node.pendingRight = false;
      }

      getContext().getHoverHandler().clearHover();
   }

   public void mouseDragged(MouseEvent event)
   {}

   public void mouseMoved(MouseEvent event)
   {
      TreePath path = nodeAt(event.getX(), event.getY());

      if (path != null)
      {
         SectionNode node = (SectionNode) path.getLastPathComponent();
         Rectangle toolbarArea = getPathBounds(path);

         // Icon bounds are relative to the row, so the pointer is first shifted by the row origin;
         // for a row at (40, 60) and a pointer at (52, 65), the test point is (12, 5).
         node.pendingLeft = node.leftIconBounds != null &&
            node.leftIconBounds.contains(event.getX() - toolbarArea.x, event.getY() - toolbarArea.y);
         node.pendingRight = node.rightIconBounds != null &&
            node.rightIconBounds.contains(event.getX() - toolbarArea.x, event.getY() - toolbarArea.y);

         // Repaints the node's view so that the new pending flags become visible.
         node.getView().repaint();
      }
      else
      {
         getContext().getHoverHandler().clearHover();
      }

      // The cursor is reset on every move, whether or not a row is hit.
      getContext().setCursor(null);
   }

   private TreePath nodeAt(int x, int y)
   {
      // getClosestPathForLocation returns the nearest row even for points outside every row, so
      // the bounds check below filters those points out.
      TreePath path = getClosestPathForLocation(x, y);

      if (path != null)
      {
         // Accept the path only if the point lies within its row
         Rectangle bounds = getPathBounds(path);
         // There is no right-edge test, so a point to the right of a row's content still hits that
         // row. For a row at y 20 with height 18, y 37 is accepted and y 38 is not.
         if (x >= bounds.x && y >= bounds.y && y < bounds.y + bounds.height)
            return path;
      }

      return null;
   }

   private void showPopup(int x, int y)
   {
      JPopupMenu menu = null;
      TreePath path = nodeAt(x, y);

      if (path != null)
      {
         // The row is selected before its node builds the menu; a node that returns null gets no
         // popup.
         setSelectionPath(path);
         SectionNode node = (SectionNode) path.getLastPathComponent();
         menu = node.createPopupMenu();
      }

      if (menu != null)
      {
         getContext().setCursor(null);
         SwingUtils.showPopupMenu(menu, this, x, y);
      }
   }

   // Various functions for expanding/collapsing a tree node

   void expandNode(SectionNode node)
   {
      expandPath(new TreePath(node.getPath()));
   }

   void collapseNode(SectionNode node)
   {
      collapsePath(new TreePath(node.getPath()));
   }

   void expandRecursively(SectionNode node)
   {
      // The flag is cleared again only after the whole subtree has been processed.
      suppressEvents = true;
      syncExpansion(node);
      suppressEvents = false;
   }

   private void syncExpansion(SectionNode source)
   {
      Enumeration children = source.children();

      // First handle children - this is done in a depth-first traversal
      while (children.hasMoreElements())
      {
         SectionNode node = (SectionNode) children.nextElement();
         if (!node.isLeaf()) // leaf cannot expand or collapse
            syncExpansion(node); // recursive downward
      }

      // The parent is handled after its children. Removable nodes collapse and all other nodes
      // expand, and any collapse of the root is vetoed by treeWillCollapse.
      TreePath path = new TreePath(source.getPath());
      if (source.isRemovable())
         collapsePath(path);
      else
         expandPath(path);
   }

   // ----------------------------------------------------------------

   public void treeWillExpand(TreeExpansionEvent event)
   {}

   public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
   {
      // Disable collapsing of the root node
      SectionNode node = (SectionNode) event.getPath().getLastPathComponent();
      // JTree cancels the collapse when this exception is thrown, which also covers collapses
      // requested by syncExpansion.
      if (node.isRoot())
         throw new ExpandVetoException(event);
   }

   public void treeExpanded(TreeExpansionEvent event)
   {
      if (suppressEvents)
         return;

      SectionNode source = (SectionNode) event.getPath().getLastPathComponent();
      // Expanding disables the node's state and collapsing re-enables it; nodes that are
      // ContextMenuProvider are also redrawn through the model.
      source.setEnabledState(false);

      if (source instanceof ContextMenuProvider)
         refreshNode(source);

      // Move selection to this node
      setSelectionPath(event.getPath());
      // The owner's right side is refreshed after the selection has moved to the expanded node.
      owner.refreshRight();
   }

   public void treeCollapsed(TreeExpansionEvent event)
   {
      if (suppressEvents)
         return;

      SectionNode source = (SectionNode) event.getPath().getLastPathComponent();
      source.setEnabledState(true);

      if (source instanceof ContextMenuProvider)
         refreshNode(source);

      // Move selection to this node
      setSelectionPath(event.getPath());
      owner.refreshRight();
   }

   public void valueChanged(TreeSelectionEvent event)
   {
      // Only the node of the new lead path is refreshed, but the whole tree is repainted in both
      // cases.
      TreePath path = event.getNewLeadSelectionPath();

      // This would be the case of de-selecting current selection
      if (path != null)
         ((SectionNode) path.getLastPathComponent()).refresh();

      repaint();
   }

   // Scrolls the node's area into view
   void scrollNodeIntoView(SectionNode node)
   {
      Rectangle bounds = node.getBounds();
      if (bounds != null)
      {
         final int maxWidth = Integer.MAX_VALUE;

         int width = (bounds.width - (maxWidth / 2)) * 7 / 8;
         // The height uses the same padding as getPreferredSize; a node whose bounds are null is
         // not scrolled.
         int height = bounds.height + extraHeight + 4;

         SwingUtils.scrollIntoView(this, new Rectangle(bounds.x, bounds.y, width, height));
      }
   }
}
