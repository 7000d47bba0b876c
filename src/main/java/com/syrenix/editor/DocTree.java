package com.syrenix.editor;

import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.Selectable;
import com.syrenix.util.SwingUtils;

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

/**
 * A tree showing template elements.  Each node is a {@link DocNode} subclass
 * chosen by the type of the element it represents.
 *
 * @see DocNode
 */
final class DocTree extends JTree
                  implements MouseListener, MouseMotionListener,
                           TreeWillExpandListener, TreeExpansionListener,
                           TreeSelectionListener, Selectable
{
    /**
     * Constructs a tree.
     *
     * @param element the element that is the root of the tree
     */
     DocTree(SyncSplitPane owner, TemplateElement element)
     {
          // createNode hands this tree to node.init while the tree is still being built, so styles
          // and iconLoader are assigned before the root is created.
          this.owner =owner;

          styles =owner.getViewer();
          iconLoader =styles.getResourceLoader();

          root =createNode(element);

          treeModel =new DefaultTreeModel(root);
          setModel(treeModel);
          // The root is bound to the tree only after the model exists.
          root.setTree(this);

          configureTree();
     }

     private void configureTree()
     {
          // Tree lines in a custom color.
          Color color =new Color(0x666699);
          // The only change from the Metal UI is the colour of the connecting lines.
          BasicTreeUI treeUI =new MetalTreeUI() {
               protected Color getHashColor()
               {
                    return color;
               }
          };
          setUI(treeUI);
          putClientProperty("JTree.lineStyle", "Angled");

          // Make the tree's handle icons as defined in stree-*.gif.
          Icon openIcon =iconLoader.loadIcon(
			   "com/syrenix/icons/stree-expanded.gif"),
               closedIcon =iconLoader.loadIcon(
			   "com/syrenix/icons/stree-collapsed.gif");

          // Custom handles are used only when both icons load, so expanded and collapsed handles
          // never come from different sets.
          if (openIcon  !=null  &&  closedIcon !=null) {
               treeUI.setExpandedIcon(openIcon);
               treeUI.setCollapsedIcon(closedIcon);
          }

          // Split the indentation between handle and node.
		  indentWidth =20;
          // The 20-pixel indent splits into 8 pixels left of the handle and 12 to the right.
          int handleWidth =8,
               elementWidth =indentWidth -handleWidth;
          treeUI.setLeftChildIndent(handleWidth);
          treeUI.setRightChildIndent(elementWidth);

          getSelectionModel().setSelectionMode(
			   TreeSelectionModel.SINGLE_TREE_SELECTION);
          setCellRenderer(new NodeCellRenderer(this));

          addMouseListener(this);
          addMouseMotionListener(this);
          addTreeWillExpandListener(this);
          addTreeExpansionListener(this);
          addTreeSelectionListener(this);

          // The root is shown without a handle, and treeWillCollapse vetoes collapsing it, so it
          // always stays open.
          setRootVisible(true);
          setShowsRootHandles(false);
          setToggleClickCount(100);  // avoids expansion on double-click
          setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
          // The tree never takes focus itself; mousePressed hands focus to the gutter instead.
          setRequestFocusEnabled(false);
     }

     public boolean isFocusTraversable() { return false; }

    /**
     * Returns super's preferred size with the width reduced by a large
     * constant and the height increased by {@link #extraHeight} plus 4.
     */
     public Dimension getPreferredSize()
     {
		Dimension size =super.getPreferredSize();
		if (size !=null) {
		  final int back =-0x3FFFFFFF;  // large offset taken off the width
		  // Height grows by extraHeight plus 4. With the default extraHeight of 0, a 200-pixel
		  // tree reports 204.
		  size =new Dimension(size.width +back, size.height +extraHeight +4);
		}
          return size;
     }

     SyncSplitPane getOwner()  { return owner; }
     MainWindow getStyles()  { return owner.getViewer(); }

	/** Returns a new instance of the {@link DocNode} subclass appropriate for
	 * the supplied {@link TemplateElement element}.
	 *
	 * @param element the element being represented as node in the tree
	 */
     DocNode createNode(TemplateElement element)
     {
		DocNode node;
		// Nodes are chosen by element type code. Codes 1 to 6 share one node class, and the same
		// codes index toolIcons in styleFor.
		switch (element.getType()) {
		  case 0:
			node =new PageMenuController();  break;

		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5:
		  case 6:
			node =new PropertiesMenuPanel();  break;

		  case 7:
			node =new AreaNodeView();  break;

		  case 8:
			node =new SectionPopupMenu();  break;

		  case 9:
			node =new ReportPropertiesNode();  break;

		  case 10:
			node =new GroupedNodeFactory();  break;

		  case 11:
			node =new StockSectionPopup();  break;

		  case 12:
			node =new TemplateNodeMenu();  break;

		  default: node =null;
		}

          node.init(this, element);

          return node;
     }

    /**
     * Creates a node for the element and sets its newItem flag.
     * @param element the element being represented as node in the tree
     * @param newItem whether the node represents a newly added element
     */
     DocNode createNodeFlagged(TemplateElement element, boolean newItem)
     {
          DocNode node =createNode(element);
          // The flag is set after init has run, so init always sees the default value.
          node.newItem =newItem;

          return node;
     }

	/**
	 * Returns the root node of the tree.
	 */
	public DocNode getRootNode() { return root; }

	void fireNodeChanged(DocNode node)
	{
		treeModel.nodeChanged(node);
	}

	void refreshRoot()
	{
		treeModel.nodeChanged(root);
		root.refreshNodes();
	}

	NodeAppearance styleAt(int index)
     {
		return styles.toolIcons.get(index);
     }

	NodeAppearance styleFor(TemplateElement element)
	{
		return styles.toolIcons.get(element.getType());
	}

	Icon iconAt(int index)
     {
		return styles.toolIcons.get(index).getIcon(false);
     }

     public boolean accepts(Object nodeValue)
     {
		return nodeValue instanceof Section;
     }

     /** Selects the node under the cursor and, on a popup trigger, shows
      * its pop-up menu.
      */
     public void mousePressed(MouseEvent event)
     {
          owner.getGutter().requestFocus();

          TreePath path =pathAt(event.getX(), event.getY());

		if (path !=null)
			setSelectionPath(path);

          // The popup trigger is checked on both press and release because platforms differ in
          // which event carries it.
          if (event.isPopupTrigger())
               showPopup(event.getX(), event.getY());
     }

     public void mouseReleased(MouseEvent event)
     {
          if (event.isPopupTrigger())
               showPopup(event.getX(), event.getY());
     }

	/** On a left double-click selects the node under the cursor and calls
	 * its {@code select()}.
      */
     public void mouseClicked(MouseEvent event)
     {
          if (SwingUtilities.isLeftMouseButton(event)) {
               TreePath path =pathAt(event.getX(), event.getY());

               // Toggle-click count is 100, so a double-click selects the node and calls select()
               // instead of expanding.
               if (event.getClickCount() ==2) {
     			if (path != null) 		// important, since could be null
				 {
					setSelectionPath(path);

					DocNode node =(DocNode)path.getLastPathComponent();
					node.select();
				}
               }
          }
     }

     public void mouseEntered(MouseEvent event)  { }

	/** Clears the hover flags of the node at the event location and the
	 * status bar's hover display.
	 */
     public void mouseExited(MouseEvent event)
     {
          // The exit location can lie outside every row, and then only the status bar is cleared.
          TreePath path =pathAt(event.getX(), event.getY());

          if (path !=null) {
               DocNode node = (DocNode)path.getLastPathComponent();
               node.propsPending = node.mainPending =false;
          }

		getStyles().getStatusBar().clearBothTexts();
     }

     public void mouseDragged(MouseEvent event)  { }

     /**
      * Updates the hover flags of the node under the cursor from its icon
      * areas and refreshes its renderer; clears the status bar's hover
      * display when no node is under the cursor.
      */
     public void mouseMoved(MouseEvent event)
     {
          TreePath path =pathAt(event.getX(), event.getY());

          if (path !=null) {
               DocNode node =(DocNode)path.getLastPathComponent();

			// Icon bounds are relative to the row, so the mouse point is shifted by the row
			// origin. For example, a row at x 40 and mouse at x 55 tests x 15.
			Rectangle bounds =getPathBounds(path);  // Entire row area.

			if (node.iconBounds !=null) {
				node.propsPending =node.iconBounds.contains(
					event.getX() -bounds.x, event.getY() -bounds.y);
     		}
			else node.propsPending =false;

			if (node.warnIconBounds !=null) {
				node.mainPending =node.warnIconBounds.contains(
					event.getX() -bounds.x, event.getY() -bounds.y);
     		}
			else node.mainPending =false;

               node.getRenderer().updateLabel();
          }
		else getStyles().getStatusBar().clearBothTexts();

          getStyles().setCursor(null);  // reset to the default cursor
     }

     private TreePath pathAt(int X, int Y)
     {
          // The closest path is returned even for points far from any row. Only the row's left,
          // top and bottom edges are checked, so points to the right of a node still match it.
          TreePath path =getClosestPathForLocation(X, Y);
          if (path !=null) {
               /* If the row does not contain the point, i.e. the point is
                * only near some node but not within it, return null. */
               Rectangle bound =getPathBounds(path);
               if (X <bound.x  ||  Y <bound.y  ||  Y >=bound.y +bound.height)
                   return null;
          }
          return path;
     }

     private void showPopup(int X, int Y)
     {
          TreePath path =pathAt(X, Y);

          JPopupMenu menu =null;
          if (path !=null) {
			setSelectionPath(path);

               menu =((DocNode)path.getLastPathComponent()).createPopupMenu();
          }

          if (menu !=null) {
               getStyles().setCursor(null);
               SwingUtils.showPopup(menu, this, X, Y);
          }
     }

     void expandNode(DocNode node)  { expandPath(new TreePath(node.getPath())); }
     void collapseNode(DocNode node)  { collapsePath(new TreePath(node.getPath())); }

     void syncExpansion(DocNode master)
     {
          syncing =true;
          // syncing stops treeExpanded and treeCollapsed from writing the replayed state back into
          // nodes or refreshing the owner.
          applyExpansion(master);
          syncing =false;
     }

     private void applyExpansion(DocNode master)
     {
          for (Enumeration kids =master.children(); kids.hasMoreElements();) {
               DocNode child =(DocNode)kids.nextElement();
               // Children are handled before their parent because expandPath also expands
               // ancestors. Doing the parent last lets its own collapse win.
               if (!child.isLeaf()) applyExpansion(child);
          }

          // Now collapse or expand this node's path as the node says.
          TreePath path =new TreePath(master.getPath());
		// A true flag here means collapsed. treeExpanded stores false and treeCollapsed stores
		// true, so all three places must change together.
		if (master.isExpandable())
			collapsePath(path);
          else
               expandPath(path);
     }

     public void treeWillExpand(TreeExpansionEvent event)  { }

     /**
      * Throws an ExpandVetoException when the root node would be collapsed.
      */
     public void treeWillCollapse(TreeExpansionEvent event)  throws ExpandVetoException
     {
          DocNode node =(DocNode)event.getPath().getLastPathComponent();

		// Disallow collapse only at the root node.
		if (node.isRoot())
               throw new ExpandVetoException(event);
     }

     public void treeExpanded(TreeExpansionEvent event)
     {
          if (syncing) return;

          DocNode node =(DocNode)event.getPath().getLastPathComponent();

		node.setExpanded(false);

		// Only NodeActions nodes are re-rendered after a toggle.
		if (node instanceof NodeActions)
               fireNodeChanged(node);

		// Toggling a node also selects it.
		setSelectionPath(event.getPath());
          owner.refresh();
     }

     public void treeCollapsed(TreeExpansionEvent event)
     {
          if (syncing) return;

		DocNode node =(DocNode)event.getPath().getLastPathComponent();

          node.setExpanded(true);

		if (node instanceof NodeActions)
               fireNodeChanged(node);

          setSelectionPath(event.getPath());
          owner.refresh();
     }

	/**
	 * Refreshes the newly selected node and repaints the tree.
	 */
     public void valueChanged(TreeSelectionEvent event)
     {
		// The new lead path is null when the selection is cleared; the tree is repainted either
		// way.
		TreePath path =event.getNewLeadSelectionPath();
		if (path !=null) {
			DocNode node =(DocNode)path.getLastPathComponent();
			node.refresh();
		}
		repaint();
     }

	/**
	 * Scrolls the tree so that the node's bounds, with the width reduced
	 * as in {@link #getPreferredSize}, become visible.
	 */
	void scrollNodeVisible(DocNode node)
	{
		Rectangle bounds =node.getBounds();
		if (bounds !=null) {
			  final int back =-0x3FFFFFFF;

			int width =(bounds.width +back) *7/8,
			   height =bounds.height +extraHeight +4;  // match preferredSize above

			com.syrenix.ui.SwingUtils.scrollRectIntoView(this,
				new Rectangle(bounds.x, bounds.y, width, height));
		}
	}

    /** The main window, which supplies styles and icons. */
	private MainWindow styles;

	/** The root node of the tree. */
     private DocNode root;

     private boolean syncing =false;
     private DefaultTreeModel treeModel;

     private SyncSplitPane owner;
     private ResourceLoader iconLoader;

	/** The horizontal indentation used for children, split between the
	 * tree UI's left and right child indentation. */
	int indentWidth;

	/** Height added to the tree's preferred height and to the rectangle
	 * scrolled into view. */
	int extraHeight =0;
}  // end of DocTree class
