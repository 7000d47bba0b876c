package com.syrenix.g.parameters;

import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.element.ElementGroup;
import com.syrenix.element.Style;
import com.syrenix.element.RootElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.TooltipTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * FramesetPanel class. This class provides GUI with
 * ability to customize <code>&lt;Frameset&gt;</code> tree.
 */
public class FramesetPanel extends SettingsPanel implements MouseListener
{
	/* Help file topic ID. */
	public static final String helpId = "03101504";

	Style			frameSet;
	private boolean		modified = false;

	private TooltipTree	tree = null;
	private DefaultTreeModel treeModel;
	private JSplitPane	splitPane = null;
	private DefaultMutableTreeNode rootNode;
	private DefaultMutableTreeNode selectedNode = null;

	static final String ADD_FRAME_LABEL = "Add Frame";
	static final String ADD_FRAMESET_LABEL = "Add Frameset";
	static final String DELETE_LABEL = "Delete";

	/* Parameter bag index */
	private static final int defaultMode = 0;

	/**
	 * Constructs GUI for frame
	 * tree editor.
	 */
	public FramesetPanel(AppContext appContext)
	{
		super(appContext);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setHelpTopic("Frameset Structure");

		// Resolve document
		RootElement root = appContext.getRootElement();
		document = root.resolveModel();

		// Initialize data
		Style frameset = root.getElseBlock();
		// Edits go to the clone, or to a fresh empty FrameSet when the root element has none. The
		// root element sees the result only when validateInput stores frameSet with setElseBlock.
		frameSet = (frameset != null)? (Style) frameset.clone() : new Style();

		JScrollPane scrollPane = new JScrollPane(buildTree());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, null);
		splitPane.setBorder(null);
		add(splitPane, BorderLayout.CENTER);

		// Selecting the root fires the selection listener, which puts the root's details panel on
		// the right side of the split pane. That side starts out null.
		selectNode(rootNode);
		SwingUtils.expandTree(tree, rootNode);
	}

	@Override
	public String getTabId ()
	{
		return helpId;
	}

	
	/**
	 * Builds frame tree GUI.
	 */
	private JTree buildTree()
	{
		// createNode recurses, so the whole tree is built from frameSet before the model and the
		// tree exist.
		rootNode = createNode(frameSet);
		treeModel = new DefaultTreeModel(rootNode);
		tree = new TooltipTree(treeModel);

		// Set tree node icons
		ResourceLoader appLoader = app.getResourceLoader();

		// Initialize icons for expanding and collapsing tree nodes
		Icon expanded = appLoader.getIcon("com/syrenix/icons/expanded.gif");
		Icon collapsed = appLoader.getIcon("com/syrenix/icons/collapsed.gif");
		// Custom expand and collapse icons are used only if both load. The cast assumes the tree's
		// UI is a BasicTreeUI.
		if (expanded != null && collapsed != null)
		{
			BasicTreeUI ui = (BasicTreeUI) tree.getUI();
			ui.setExpandedIcon(expanded);
			ui.setCollapsedIcon(collapsed);
		}

		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setTooltipsEnabled(true);
		tree.setCellRenderer(new StyleTreeCellRenderer(tree));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				// This local shadows the field. showNodeDetails copies it into the field, and
				// actionPerformed relies on that field.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
					tree.getLastSelectedPathComponent();

				showNodeDetails(selectedNode);
			}
		});

		tree.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed (KeyEvent event)
			{
				// Delete asks for confirmation, and deleteNode ignores the root. All other keys go
				// to the panel's own key processing.
				if (event.getKeyCode() == KeyEvent.VK_DELETE)
				{
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
						tree.getLastSelectedPathComponent();
					if (selectedNode != null)
						deleteNode(selectedNode, true);

				} else
					forwardKeyEvent(event);
			}
		});

		tree.addMouseListener(this);

		return tree;
	}

	private void forwardKeyEvent (KeyEvent event)
	{
		processKeyEvent(event);
	}

	/**
	 * Constructs frame tree node. This method recursively creates
	 * child branch node relative to given associated frame node.
	 *
	 * @param frame	Frame node.
	 *
	 * @return Tree node.
	 */
	public DefaultMutableTreeNode createNode(ElementGroup frame)
	{
		// Every tree node's user object is a FrameNodePanel that knows both its frame and its
		// node. The rest of the class casts getUserObject to FrameNodePanel.
		FrameNodePanel nodePanel = new FrameNodePanel(this, frame);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodePanel);
		nodePanel.setTreeNode(node);

		if (frame.isFrameset())
		{
			// Children are added in the frameset's enumeration order, so tree child order follows
			// it.
			Enumeration i = ((Style) frame).children();
			while (i.hasMoreElements())
			{
				DefaultMutableTreeNode childNode = createNode((ElementGroup) i.nextElement());
				node.add(childNode);
			}
		}
		return node;
	}

	/**
	 * Adds new frame relative to given associated frame node.
	 *
	 * @param parent		Frame node.
	 * @param newFrame		New frame.
	 */
	public void addFrame(DefaultMutableTreeNode parent, ElementGroup newFrame)
	{
		// The parent must hold a FrameSet, or the cast below fails. The popup offers the Add items
		// only on frameset nodes.
		ElementGroup parentFrame = ((FrameNodePanel) parent.getUserObject()).getFrame();
		((Style) parentFrame).addChild(newFrame);

		// Create node to be inserted
		DefaultMutableTreeNode newNode = createNode(newFrame);
		// Inserting at the current child count appends the node last. Going through the model lets
		// the tree see the insertion.
		int index = treeModel.getChildCount(parent);
		treeModel.insertNodeInto(newNode, parent, index);
		selectNode(newNode);
		modified = true;
	}

	/**
	 * Remove frame with associated given node.
	 * The frame is removed from its parent and also all its
	 * children.
	 *
	 * @param node		Frame node.
	 * @param confirm	Whether to confirm deletion with dialog.
	 */
	public void deleteNode(DefaultMutableTreeNode node, boolean confirm)
	{
		// The root has no parent and is never deleted, whether the request comes from the popup or
		// the Delete key.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
		if (parentNode == null)
			// Root
			return;

		ElementGroup frame = ((FrameNodePanel) node.getUserObject()).getFrame();
		// Option type 0 is YES_NO_OPTION. Any answer other than Yes (0), including closing the
		// dialog, cancels the delete.
		if (confirm && JOptionPane.showConfirmDialog
			(this, ((frame.isFrameset())? 
				"Delete Frameset ?" : "Delete Frame ?"), "Confirmation", 0, JOptionPane.QUESTION_MESSAGE) != 0)
		    return;

		// Select deleted frame's neighbour
		DefaultMutableTreeNode neighbour = node.getNextSibling();
		if (neighbour == null)
			neighbour = node.getPreviousSibling();
		if (neighbour == null)
			neighbour = parentNode;

		// Remove frame and node from tree
		ElementGroup parentFrame = ((FrameNodePanel) parentNode.getUserObject()).getFrame();
		((Style) parentFrame).removeChild(frame);
		// Removal goes through the model so the tree is notified. The neighbour is selected
		// afterwards.
		treeModel.removeNodeFromParent(node);

		// Select neighbour
		selectNode(neighbour);
		modified = true;
	}

	/**
	 * Selects given node.
	 *
	 * @param node		Frame tree node.
	 */
	public void selectNode(DefaultMutableTreeNode node)
	{
		// A null node clears the details side of the split pane.
		if (node != null)
		{
			// Select node
			TreePath selPath = new TreePath(node.getPath());
			tree.setSelectionPath(selPath);
			tree.scrollPathToVisible(selPath);
		} else
			splitPane.setRightComponent(null);
	}

	/**
	 * Shows node details panel.
	 *
	 * @param node		Frame tree node.
	 */
	private void showNodeDetails(DefaultMutableTreeNode node)
	{
		selectedNode = node;
		if(node == null)
			return ;
			
		// Place node panel onto right side of the
		// split pane placing its associated component
		// to it
		int dl = splitPane.getDividerLocation();
		FrameNodePanel np = (FrameNodePanel) node.getUserObject();

		// Refresh expressions
		np.refreshExpressions();

		splitPane.setRightComponent(np);
		// Set divider location
		splitPane.setDividerLocation(dl);
		// Force refresh
		validate();
		repaint();
	}

	/**
	 * Refreshes currently selected node in the tree.
	 */
	public void refreshSelectedNode()
	{
		treeModel.nodeChanged(selectedNode);
		modified = true;
	}

	/**
	 * Checks whether user input on complete within
	 * frame defs recursively up to leaf nodes.
	 *
	 * @param node		tree node
	 *
	 * @return <code>true</code> if all input of frame
	 * 		   defs in this frameset is complete;
	 *		   <code>false</code> if some input is missing.
	 */
	private boolean isFrameTreeValid(DefaultMutableTreeNode node)
	{
		// A node is checked before its children, and the walk stops at the first incomplete node.
		if (!((FrameNodePanel) node.getUserObject()).isComplete())
			return false;

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			if (!isFrameTreeValid(child))
				return false;
		}
		return true;
	}

	/**
	 * Checks whether any node in frame tree recursively
	 * is modified.
	 *
	 * @param node		tree node
	 *
	 * @return <code>true</code> if any node in tree of
	 * 		   frame definitions is modified;
	 *		   <code>false</code> otherwise.
	 */
	private boolean hasModifiedNodes(DefaultMutableTreeNode node)
	{
		FrameNodePanel nodePanel = (FrameNodePanel) node.getUserObject();
		boolean modifiedNode = false;

		// applySize runs on every node, with no early exit. All pending sizes are applied even
		// after one node has reported a change.
		if (nodePanel.applySize())
			modifiedNode = true;

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			if (hasModifiedNodes(child))
				modifiedNode = true;
		}
		return modifiedNode;
	}

	/**
	 * Returns true if this tab is ready for exit and
	 * switching to other tab. The method checks completeness
	 * of user input in this tab.
	 *
	 * @return <code>true</code> if user input is complete
	 * 		   and all required data is entered; <code>false</code>
	 *		   otherwise.
	 */
	@Override
	public boolean isEnabledInTab ()
	{
		return isFrameTreeValid(rootNode);
	}

	/**
	 * Implementation of <code>SettingsPanel</code> method.
	 * Implementation looks for changes in <code>&lt;Frameset&gt;</code>
	 * structure and returns <code>true</code> if there
	 * were modifications in content of this dialog.
	 */
	@Override
	public boolean validateInput ()
	{
		// Pending size edits are applied first, so they count as modifications.
		if (hasModifiedNodes(rootNode))
			modified = true; 

		// Update model if required 
		if (modified)
		{
			RootElement rootElem = app.getRootElement();
			// The edited frameSet object itself is handed to the root element, and this panel
			// keeps editing that same object.
			rootElem.setElseBlock(frameSet);
			// The flag is cleared so the next call returns false until something changes again.
			modified = false;

			return true;
		}
		return false;
	}

    /**
     * Processes mouse pressed event.
     *
     * @param event			Mouse event.
     */
    public void mousePressed(MouseEvent event)
    {
		// A right click selects the node under the cursor even on platforms where the popup
		// trigger comes on release.
		if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger())
		{
			tree.requestFocus();

			// Select node at mouse location
			TreePath treePath = tree.getPathForLocation(event.getX(), event.getY());
			if (treePath != null)
				tree.setSelectionPath(treePath);
		}

		// The popup trigger is checked on both press and release because platforms differ in which
		// event carries it.
		if (event.isPopupTrigger())
			showPopupMenu(event.getX(), event.getY());
	}

    /**
     * Processes mouse released event.
     *
     * @param event			Mouse event.
     */
    public void mouseReleased(MouseEvent event)
    {
		if (event.isPopupTrigger())
			showPopupMenu(event.getX(), event.getY());
	}

    public void mouseClicked(MouseEvent e)
    {}

    public void mouseEntered(MouseEvent e)
    {}

    public void mouseExited(MouseEvent e)
    {}


    /**
     * Shows popup menu.
     *
     * @param mx			x-position in tree.
     * @param my			y-position in tree.
     */
    private void showPopupMenu(int mx, int my)
    {
		// Select node at mouse location
		TreePath treePath = tree.getPathForLocation(mx, my);
		if(treePath == null)
			return;

		tree.setSelectionPath(treePath);
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
			treePath.getLastPathComponent();
		FrameNodePanel nodePanel = (FrameNodePanel) selectedNode.getUserObject();
		ElementGroup frame = nodePanel.getFrame();

		// Create popup menu
		JPopupMenu menu = new JPopupMenu();

		if (frame.isFrameset())
		{
			JMenuItem item = new JMenuItem(ADD_FRAME_LABEL);
			menu.add(item);
			item.setActionCommand(ADD_FRAME_LABEL);
			item.addActionListener(this);

			item = new JMenuItem(ADD_FRAMESET_LABEL);
			menu.add(item);
			item.setActionCommand(ADD_FRAMESET_LABEL);
			item.addActionListener(this);

			menu.addSeparator();
		}

		JMenuItem item = new JMenuItem(DELETE_LABEL);
		menu.add(item);
		item.setActionCommand(DELETE_LABEL);
		item.addActionListener(this);
		// Disable delete action if root node is selected
		item.setEnabled (frame != frameSet);

		tree.requestFocus();
		SwingUtils.showPopup (menu, tree, mx, my);
	}

	/**
	 * Implementation of <code>ActionListener</code> interface.
	 *
	 * @param event		Event info.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();

		// The == comparison works because the menu items were given these same constants as action
		// commands. An equal string from elsewhere would fall through to super.
		if (actionCommand == ADD_FRAME_LABEL)
		{
			// New simple frame
			ElementGroup newFrame = new ElementGroup();
			// selectedNode is the node clicked, because showPopupMenu selected its path before the
			// menu opened.
			addFrame(selectedNode, newFrame);
		} else if (actionCommand == ADD_FRAMESET_LABEL)
		{
			// New frameset
			Style newFrame = new Style();
			addFrame(selectedNode, newFrame);
		} else if (actionCommand == DELETE_LABEL)
		{
			// Delete frame
			deleteNode(selectedNode, true);
		} else
			super.actionPerformed(event);
	}

	/**
	 * Stores <code>FramesetPanel</code> settings.
	 */
	@Override
	protected void collectSettings(StateStore bag)
	{
		if (hasModifiedNodes(rootNode))
			modified = true; 
		// A clone is stored rather than the edited frameSet.
		bag.put(defaultMode, frameSet.clone());
	}

	/**
	 * Applies loaded <code>FramesetPanel</code> settings.
	 */
	@Override
	protected void applySettings(StateStore bag)
	{
		// Current user input
		if (!frameSet.isEmpty())
			modified = true;

		// Loaded frameset
		Style frameSet = (Style) bag.get(defaultMode);
		if (!frameSet.isEmpty())
		{
			this.frameSet = frameSet;
			rootNode = createNode(frameSet);
			treeModel.setRoot(rootNode);
			selectNode(rootNode);
			SwingUtils.expandTree(tree, rootNode);
			modified = true;
		}
	}

	/**
	 * Resets <code>FramesetPanel</code> settings by building initial
	 * non frameset structure and resetting tree.
	 */
	@Override
	public void resetSettings ()
	{
		// An already empty frameset is left alone, and modified is not touched.
		if (!frameSet.isEmpty())
		{
			/* Create root frameset */
			frameSet = new Style();

			rootNode = createNode(frameSet);
			treeModel.setRoot(rootNode);
			selectNode(rootNode);
			modified = true;
		}
	}
}
