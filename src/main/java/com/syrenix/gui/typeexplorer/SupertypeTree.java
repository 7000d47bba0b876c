package com.syrenix.gui.typeexplorer;

import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.ui.HtmlDialog;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.StateStore;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *    One view of an ElementTypeSelector: the tree of element types related to the
 *    selector's current element type, as the view mode says (ElementTypeSelector.VIEW_*).
 *    When the selector has a selection store, a double click or Space on a type node
 *    adds the type to it or removes it; Ctrl+F1 shows the node's info.
 */

class SupertypeTree extends JTree
	implements TreeWillExpandListener, TreeSelectionListener, MouseListener, KeyListener
{
	private ElementTypeSelector selector;
	private int viewMode;
	private boolean strictFilter;

	private TypeTreeNode root = null;
	private DefaultTreeModel treeModel = null;

	/** Set when the selection store changed since the nodes were last marked */
	private boolean dirty = false;

	SupertypeTree(ElementTypeSelector selector, int viewMode, boolean strictFilter)
	{
		super(new DefaultTreeModel(null));

		this.selector = selector;
		this.viewMode = viewMode;
		this.strictFilter = strictFilter;

		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new ElementTreeRenderer(this));

		addTreeWillExpandListener(this);
		addTreeSelectionListener(this);
		addMouseListener(this);
		addKeyListener(this);

		setRootVisible(true);
		setShowsRootHandles(false);

		// double click toggles the type's selection instead of expanding/collapsing the node
		setToggleClickCount(100);

		ToolTipManager.sharedInstance().registerComponent(this);
	}

	int getViewMode()
	{
		return viewMode;
	}

	/**
	 * The views in which a type node expands into the types below it (the trees);
	 * in the other views it expands into its attributes only.
	 */
	boolean isFlatView()
	{
		return viewMode == ElementTypeSelector.VIEW_DESCENDANT_TREE
			|| viewMode == ElementTypeSelector.VIEW_HIERARCHY;
	}

	boolean showsAttributes()
	{
		return selector.isShowAttributes();
	}

	boolean showsChildSupertypes()
	{
		return selector.isIncludeInherited();
	}

	ResourceLoader getHostState()
	{
		return selector.getResourceLoader();
	}

	/**
	 * Builds the nodes anew around the selector's current element type.
	 */
	void rebuildModel()
	{
		ElementType type = selector.getCurrentElement();
		// the all-types and hierarchy views show the whole registry, under its DSM type node
		if (viewMode == ElementTypeSelector.VIEW_ALL_TYPES
			|| viewMode == ElementTypeSelector.VIEW_HIERARCHY)
			type = type.getOwner().getAnyType();
		root = new TypeTreeNode(this, type, !strictFilter);
		treeModel = new DefaultTreeModel(root);
		setModel(treeModel);
		dirty = true;
		refreshSelection();
	}

	void refreshStructure(DocNode node)
	{
		treeModel.nodeStructureChanged(node);
	}

	void markDirty()
	{
		dirty = true;
	}

	/**
	 * Marks the nodes of the selected types again after the selection store changed.
	 */
	void refreshSelection()
	{
		if (dirty && root != null) {
			StateStore selection = selector.getSelection();
			root.updateSelection(selection != null ? selection : new StateStore());
			dirty = false;
		}
		repaint();
	}

	void selectRoot()
	{
		if (root == null) return;
		TreePath path = new TreePath(root);
		setSelectionPath(path);
		scrollPathToVisible(path);
	}

	/**
	 * Selects the node of the type, or of its attribute when attr is given, loading the
	 * nodes on the way. Returns false when the type has no node in this view.
	 */
	boolean addNodeFor(ElementType type, AttributeEntry attr)
	{
		if (root == null) return false;
		DocNode node = root.findNode(type, attr);
		if (node == null) return false;
		TreePath path = new TreePath(node.getPath());
		makeVisible(path);
		setSelectionPath(path);
		com.syrenix.ui.SwingUtils.scrollPathIntoView(this, path);
		return true;
	}

	/**
	 * The element type of the selected node, or null. The selection path, not the lead, is read:
	 * the tree's lead is updated only after this tree's own valueChanged has run.
	 */
	ElementType getLeadType()
	{
		TreePath path = getSelectionPath();
		return path != null ? ((DocNode) path.getLastPathComponent()).getElementType() : null;
	}

	public String getToolTipText(MouseEvent ev)
	{
		TreePath path = getPathForLocation(ev.getX(), ev.getY());
		if (path == null) return null;
		return ((DocNode) path.getLastPathComponent()).getTooltip(this, true);
	}

	public void treeWillExpand(TreeExpansionEvent e)
	{
		DocNode n = (DocNode) e.getPath().getLastPathComponent();
		if (n instanceof TypeTreeNode) {
			((TypeTreeNode) n).loadChildren();
			dirty = true;
			refreshSelection();
		}
	}

	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
	{
		// the root stays expanded
		DocNode n = (DocNode) e.getPath().getLastPathComponent();
		if (n.isRoot())
			throw new ExpandVetoException(e);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		selector.scrollToElement(getLeadType());
		selector.fireSelectionChanged();
	}

	public void mousePressed(MouseEvent ev) {}

	public void mouseReleased(MouseEvent ev) {}

	public void mouseClicked(MouseEvent ev)
	{
		if (SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() == 2
			&& getPathForLocation(ev.getX(), ev.getY()) != null)
			toggleSelection();
	}

	public void mouseEntered(MouseEvent ev) {}

	public void mouseExited(MouseEvent ev) {}

	public void keyPressed(KeyEvent ev)
	{
		if (ev.getKeyCode() == KeyEvent.VK_SPACE) {
			toggleSelection();
			return;
		}
		if (ev.getKeyCode() == KeyEvent.VK_F1
			&& (ev.getModifiers() & KeyEvent.CTRL_MASK) != 0)
		{
			TreePath path = getLeadSelectionPath();
			if (path != null)
				showInfo((DocNode) path.getLastPathComponent());
		}
	}

	public void keyReleased(KeyEvent ev) {}

	public void keyTyped(KeyEvent ev) {}

	/**
	 * Adds the type of the lead node to the selector's selection or removes it. The
	 * top-level node and attribute nodes are not selectable, nor is anything when the
	 * selector has no selection store.
	 */
	private void toggleSelection()
	{
		StateStore selection = selector.getSelection();
		TreePath path = getLeadSelectionPath();
		if (selection == null || path == null) return;

		DocNode node = (DocNode) path.getLastPathComponent();
		if (!(node instanceof TypeTreeNode) || ((TypeTreeNode) node).isTopLevel()) return;

		ElementType type = node.getElementType();
		if (selection.contains(type.getIndex()))
			selection.remove(type.getIndex());
		else if (selector.accepts(type))
			selection.put(type.getIndex(), type);
		else
			return;

		selector.refreshAll();
		refreshSelection();
	}

	private void showInfo(DocNode node)
	{
		String html;
		if (node instanceof AttributeNode) {
			html = ((AttributeNode) node).getAttribute().getHtmlDescription(node.getElementType());
		}
		else {
			TreeNode parent = node.getParent();
			ElementType context = (parent instanceof DocNode) ?
				((DocNode) parent).getElementType() : null;
			html = node.getElementType().getHtmlDescription(context, null);
		}
		HtmlDialog dialog = new HtmlDialog(this, html);
		dialog.setTitle(node.getTitle());
		dialog.show();
	}
}
