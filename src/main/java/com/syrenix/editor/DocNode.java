/*
 * Wraps one template element as a node in a DocTree. The node builds its right-click menu and gets
 * every chosen item back in actionPerformed as a command string, which it dispatches to a change
 * of the template model plus the matching change in the tree. The owner pane's selection marks
 * which node is current, and a properties dialog is opened through select. When that dialog is
 * applied, it calls actionPerformed again with the dialog as source. Most edits end with
 * markUnsaved on the context.
 */
package com.syrenix.editor;

import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class DocNode extends DefaultMutableTreeNode
		implements ActionListener, TemplateNodeListener {

	protected DocTree tree = null;

	protected TemplateElement item;

	protected boolean newItem = false;

	protected NodeHeaderBox view = null;

	Rectangle iconBounds;

	/**
	 * Pending flags are ORed with newItem into the create argument of the next properties dialog,
	 * and select clears them.
	 */
	boolean propsPending = false;

	Rectangle warnIconBounds;

	boolean mainPending = false;

	DocNode() {
	}

	protected void init(DocTree tree, TemplateElement item) {
		this.tree = tree;
		this.item = item;
	}

	void setTree(DocTree tree) {
		this.tree = tree;
	}

	public DocTree getTree() {
		return tree;
	}
	
	ItemGroup getParentSection() {
		return (ItemGroup) getParent();
	}

	/**
	 * Marks every direct child as changed, then recurses into each non-leaf child. The loop fills
	 * the index array from the end; a count of 3 gives {0, 1, 2}. Every child must be a DocNode,
	 * or the cast fails.
	 */
	void refreshNodes() {
		int count = getChildCount();
		int[] childIndices = new int[count];
		for(int i = count; --i >= 0;) {
			childIndices[i] = i;
		}
		this.getTreeModel().nodesChanged(this, childIndices);
		for(Enumeration e = children(); e.hasMoreElements();) {
			DocNode n = (DocNode) e.nextElement();
			if(!n.isLeaf()) {
				n.refreshNodes();
			}
		}
	}

	final DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) tree.getModel();
	}

	final MainWindow getContext() {
		return tree.getStyles();
	}

	final SyncSplitPane getSelection() {
		return tree.getOwner();
	}

	final TemplateImpl getDocument() {
		return getContext().getTemplate();
	}

	public TemplateElement getModel() {
		return item;
	}

	public String toString() {
		return TemplateElement.TYPE_NAMES[item.getType()];
	}

	public NodeAppearance getStyle() {
		return tree.styleFor(item);
	}

	protected NodeHeaderBox createDefaultView() {
		return null;
	}

	/**
	 * Falls back to createDefaultView, which returns null here, so getViewHeight needs a view or
	 * an overriding subclass.
	 */
	public NodeHeaderBox getRenderer() {
		return view != null ? view : createDefaultView();
	}

	public int getViewHeight() {
		return getRenderer().getView().getPreferredSize().height;
	}

	final boolean isExpandable() {
		return getParent() != null && item.isRepeating();
	}

	/**
	 * Acts only when the requested state differs from item.isRepeating(). It then writes the flag
	 * through setKeepTogether, marks the template unsaved and tells the view. It needs view to be
	 * set.
	 */
	final void setExpanded(boolean expand) {
		if(item.isRepeating() != expand) {
			item.setKeepTogether(expand);
			getContext().markUnsaved();
			view.onStateChanged(expand);
		}
	}

	public ToolBar getEditor() {
		return getSelection();
	}

	/**
	 * True when the owner pane holds this node as its selected item; tree expansion plays no part.
	 */
	public boolean isExpanded() {
		return getSelection().isSelected(this);
	}

	public void refresh() {
		getSelection().setSelectedItem(this);
	}

	/**
	 * Brings the tree selection back in line with the owner pane: this node's path when it is the
	 * pane's selected item, otherwise no selection.
	 */
	public void discardChanges() {
		if(isExpanded()) {
			tree.setSelectionPath(new TreePath(this.getPath()));
		} else {
			tree.clearSelection();
		}
		view.repaintIfVisible();
	}

	public boolean isSelectable() {
		return item.isSplittable();
	}

	Rectangle getBounds() {
		return getTree().getPathBounds(new TreePath(this.getPath()));
	}

	void revalidate() {
		getTree().fireNodeChanged(this);
	}

	public abstract JPopupMenu createPopupMenu();

	/**
	 * The check box shows isSplittable, and choosing it flips that flag in actionPerformed. It is
	 * skipped for type 0 items.
	 */
	void addPropertiesItems(JPopupMenu menu) {
		if(item.getType() != 0) {
			JMenuItem activeItem = new JCheckBoxMenuItem("Disabled",
					isSelectable());
			menu.add(activeItem);
			activeItem.setActionCommand("Disabled");
			activeItem.addActionListener(this);
		}
		JMenuItem item = new JMenuItem("Properties...");
		menu.add(item);
		item.setActionCommand("Properties...");
		item.addActionListener(this);
	}

	void addCutItem(JPopupMenu menu) {
		if(getParent() != null) {
			JMenuItem addingItem = new JMenuItem("Cut");
			menu.add(addingItem);
			addingItem.setActionCommand("Cut");
			addingItem.addActionListener(this);
		}
	}

	void addCopyItem(JPopupMenu menu) {
		JMenuItem addingItem = new JMenuItem("Copy");
		menu.add(addingItem);
		addingItem.setActionCommand("Copy");
		addingItem.addActionListener(this);
	}

	void addCopyToStockItem(JPopupMenu menu) {
		if(getParent() != null) {
			JMenuItem addingItem = new JMenuItem("Copy to Stock...");
			menu.add(addingItem);
			addingItem.setActionCommand("Copy to Stock...");
			addingItem.addActionListener(this);
		}
	}

	void addCloneItem(JPopupMenu menu) {
		if(getParent() != null) {
			JMenuItem addingItem = new JMenuItem("Clone");
			menu.add(addingItem);
			addingItem.setActionCommand("Clone");
			addingItem.addActionListener(this);
		}
	}

	/**
	 * Shown only under an ItemGroup parent, and enabled when the clipboard's anyMatch accepts this
	 * tree.
	 */
	void addPasteSiblingItem(JPopupMenu menu) {
		if(getParent() instanceof ItemGroup) {
			JMenuItem addingItem = new JMenuItem("Paste Sibling");
			menu.add(addingItem);
			addingItem.setActionCommand("Paste Sibling");
			addingItem.addActionListener(this);
			addingItem.setEnabled(getContext().getClipboard().anyMatch(tree));
		}
	}

	void addDeleteItem(JPopupMenu menu) {
		if(getParent() != null) {
			menu.addSeparator();
			JMenuItem item = new JMenuItem("Delete");
			menu.add(item);
			item.setActionCommand("Delete");
			item.addActionListener(this);
		}
	}

	void addMoveItems(JPopupMenu menu) {
		// The cast comes before the null test, so a non-null parent must be an ItemGroup. Moving
		// needs at least two entries in the container, so with one entry both items stay disabled.
		ItemGroup parent = (ItemGroup) getParent();
		if(parent!=null) {
			int contentSize = parent.getItemContainer().childCount();
			JMenuItem addingItem = new JMenuItem("Move Up", getContext().toolIcons.moveUpIcon);
			menu.add(addingItem);
			addingItem.setActionCommand("Move Up");
			addingItem.addActionListener(this);
			addingItem.setEnabled(contentSize > 1);
			addingItem = new JMenuItem("Move Down", getContext().toolIcons.moveDownIcon);
			menu.add(addingItem);
			addingItem.setActionCommand("Move Down");
			addingItem.addActionListener(this);
			addingItem.setEnabled(contentSize > 1);
			menu.addSeparator();
		}
	}

	/**
	 * One item per entry of DOCUMENT_KINDS. KIND_NAMES is indexed by the kind value itself, not by
	 * the loop index. The kind rides along as the "compType" client property, which
	 * actionPerformed reads back.
	 */
	void addNewSectionMenu(JPopupMenu menu, String name,
			String commandSuffix) {
		JMenu serviceMenu = new JMenu(name);
		menu.add(serviceMenu);
		JMenuItem addingItem;
		for(int i = 0; i < BaseElement.DOCUMENT_KINDS.length; i++) {
			int compType = BaseElement.DOCUMENT_KINDS[i];
			String title = BaseElement.KIND_NAMES[compType];
			addingItem = new JMenuItem(title, getContext().toolIcons.getIcon(compType));
			serviceMenu.add(addingItem);
			addingItem.putClientProperty("compType", ArrayUtil.toInteger(compType));
			addingItem.setActionCommand(commandSuffix);
			addingItem.addActionListener(this);
		}
	}

	void addNewSectionItem(JPopupMenu menu) {
		addNewSectionMenu(menu, "New Section", "New Section");
	}

	/**
	 * Uses the command "New Section", so the child menu goes to createNewSection like the plain
	 * menu. Only the sibling menu reaches insertNewSection.
	 */
	void addNewChildSectionItem(JPopupMenu menu) {
		addNewSectionMenu(menu, "New Child Section", "New Section");
	}

	void addNewSiblingSectionItem(JPopupMenu menu) {
		addNewSectionMenu(menu, "New Sibling Section", "New Sibling Section");
	}

	public void actionPerformed(ActionEvent e) {
		// fillProperties registers this node as the dialog's listener, so dialog events arrive
		// here too. They are handled first and return early, so they are never read as menu
		// commands. An unapplied dialog changes nothing.
		if(e.getSource() instanceof BaseDialog) {
			if(((BaseDialog) e.getSource()).isApplied()) {
				resetEditing();
				view.updateLabel();
			}
			return;
		}
		String command = e.getActionCommand();
		if(command.equals("Properties...")) {
			select();
		} else if(command.equals("Disabled")) {
			item.setSplittable(!item.isSplittable());
			revalidate();
			view.refreshView();
			view.updateLabel();
			getContext().markUnsaved();
		} else if(command.equals("New Section")
				|| command.equals("New Child Section")) {
			createNewSection(((Integer) ((JMenuItem) e.getSource())
					.getClientProperty("compType")).intValue());
		} else if(command.equals("New Sibling Section")) {
			insertNewSection(((Integer) ((JMenuItem) e.getSource())
					.getClientProperty("compType")).intValue());
		} else if(command.equals("Move Up")) {
			moveUp();
		} else if(command.equals("Move Down")) {
			moveDown();
		} else if(command.equals("Clone")) {
			// Clone, Cut, Copy to Stock and Paste Sibling cast the item to Section.
			pasteClone((Section) item.clone());
		} else if(command.equals("Cut")) {
			// The clone goes to the clipboard before the node is deleted.
			getContext().getClipboard().setSingle(item.clone(),
					getContext());
			deleteNode();
		} else if(command.equals("Copy")) {
			getContext().getClipboard().setSingle(item.clone(),
					getContext());
		} else if(command.equals("Copy to Stock...")) {
			getContext().copyToStock((Section) item);
		} else if(command.equals("Paste Sibling")) {
			// Pastes only when canClose allows it, and pastes copy() of the first clipboard entry
			// rather than the entry itself.
			if(getContext().canClose()) { 
				pasteClone((Section) ((Section) getContext()
					.getClipboard().first()).copy());
			}
		} else if(command.equals("Delete")) {
			deleteNode();
		}
	}

	public void select() {
		TabbedDialog dialog = createPropertiesDialog();
		if(dialog != null) {
			// The pending flags are cleared even when no dialog is created. newItem stays set
			// until an applied dialog runs resetEditing.
			fillProperties(dialog, newItem | propsPending | mainPending);
		}
		propsPending = false;
		mainPending = false;
	}

	private void resetEditing() {
		unlink();
		if(view != null) {
			view.refreshView();
		}
		newItem = false;
		getContext().markUnsaved();
	}
	
	public BaseElement getProperty() {
		return (BaseElement) item;
	}
	
	/**
	 * Starts at this node itself, so a node that is a NodeOwner returns itself. Returns null when
	 * no ancestor is one.
	 */
	NodeOwner findEnclosingSection() {
		TreeNode node = this;
		while(true) {
			if(node == null) {
				return null;
			}
			if(node instanceof NodeOwner) {
				return (NodeOwner) node;
			}
			node = node.getParent();
		}
	}
	
	/**
	 * Starts at the parent, so unlike findEnclosingSection it never returns this node. Returns
	 * null at the root.
	 */
	public NodeOwner getOwner() {
		TreeNode node = this;
		while(true) {
			node = node.getParent();
			if(node == null || node instanceof NodeOwner) {
				return (NodeOwner) node;
			}
		}
	}
	
	public void unlink() {
		if(view != null) {
			view.refresh();
		}
	}
	
	void fillProperties(TabbedDialog dialog, boolean create) {
		dialog.setSubtitle(TemplateElement.TYPE_NAMES[item.getType()]);
		dialog.addDialogListener(this);
		// The view owns the status bar only until displayDialog returns.
		getContext().getStatusBar().setOwner(view);
		dialog.displayDialog(create);
		getContext().getStatusBar().releaseOwner(view);
	}

  TabbedDialog createPropertiesDialog() {
  	SwingUtils.prepareForDialog((Component) getContext());
  	// A node still flagged as new gets "Properties of (New) X", otherwise "Properties of X".
  	return createDialog(Messages.format(newItem ? "Properties of (New) %1%"
  		    : "Properties of %1%", toString()));
	}
  
  protected TabbedDialog createDialog(String title) {
  	return null;
  }
  
  protected void createNewSection(int type) {
	}
  
  /**
   * The new section is placed right after this one, in the template model and in the tree alike.
   * The node is inserted before select runs, so its dialog sees the node in place and still
   * carrying its newItem flag. KEEP_NEW then decides whether that flag survives.
   */
  private void insertNewSection(int type) {
		Section initializer = getContext().sectionAt(type);
		((Section) item).insertAfter(initializer);
		DocNode childNode = tree.createNodeFlagged(initializer, true);
		ItemGroup parent = getParentSection();
		parent.insertChild(childNode, parent.getIndex(this) + 1);
		getContext().markUnsaved();
		if(EditFlags.OPEN_PROPERTIES[type]) {
			childNode.select();
		}
		if(!EditFlags.KEEP_NEW[type]) {
			childNode.newItem = false;
		}
	}

	/**
	 * The template index and the tree index can differ, so each is moved by the same offset. When
	 * first in the container, the section wraps to the end. With 3 entries and tree index k, the
	 * section moves to 2 and the node to k + 2.
	 */
	private void moveUp() {
		Section sourceSection = (Section) item;
		ItemGroup section = getParentSection();
		int contentSize = section.getItemContainer().childCount();
		int nodeIndex = section.getIndex(this);
		int sectionIndex = sourceSection.indexInParent();
		if(sectionIndex == 0) {
			// the first section wraps around to the end
			sourceSection.moveTo(contentSize - 1);
			section.moveChild(this, nodeIndex + contentSize - 1);
		} else {
			sourceSection.moveTo(sectionIndex - 1);
			section.moveChild(this, nodeIndex - 1);
		}
		getContext().markUnsaved();
	}

	/**
	 * The mirror of moveUp: the last entry wraps to the start. With 3 entries, a node at tree
	 * index 5 moves to 3 and the section to 0.
	 */
	private void moveDown() {
		Section sourceSection = (Section) item;
		ItemGroup section = getParentSection();
		int contentSize = section.getItemContainer().childCount();
		int nodeIndex = section.getIndex(this);
		int sectionIndex = sourceSection.indexInParent();
		if(sectionIndex == contentSize - 1) {
			// the last section wraps around to the start
			sourceSection.moveTo(0);
			section.moveChild(this, nodeIndex - contentSize + 1);
		} else {
			sourceSection.moveTo(sectionIndex + 1);
			section.moveChild(this, nodeIndex + 1);
		}
		getContext().markUnsaved();
	}

	/**
	 * Like insertNewSection, but the node is made with createNode and no dialog opens.
	 */
	private void pasteClone(Section source) {
		Section sibling = (Section) item;
		sibling.insertAfter(source);
		DocNode childNode = tree.createNode(source);
		ItemGroup section = getParentSection();
		section.insertChild(childNode, section.getIndex(this) + 1);
		getContext().markUnsaved();
	}

	protected void deleteNode() {
		((ItemGroup) getParent()).removeChild(this);
	}

}
