/*
 * Base tree node for elements that hold child elements. On init it builds one child node per model
 * child, and afterwards it keeps the tree model, the NodeContainerView and the selection in step
 * as children are inserted, removed, moved or pasted. Subclasses supply the container that stamps
 * common attributes on new sections and the index where insertions go. Each structural change
 * updates the tree model, then the container view at the same index, unlinks the enclosing
 * section's ancestor when the level's kind code is 4, and refreshes the selection.
 */
package com.syrenix.editor;

import com.syrenix.element.Constants;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateElement;
import com.syrenix.ui.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

abstract class ItemGroup extends DocNode implements Selectable {

	protected void init(DocTree tree, TemplateElement item) {
		super.init(tree, item);
		
		Enumeration<TemplateElement> iter;

		// Children are created in the model's enumeration order, so node indexes follow the
		// model's child order.
		iter = this.item.getChildren();
		while(iter.hasMoreElements()) {
			TemplateElement e = iter.nextElement();
			this.add(tree.createNode(e));
		}
	}
	
	final void setTree(DocTree tree) {
		super.setTree(tree);
		
		Enumeration iter;

		// The tree reference is pushed down recursively, so the whole subtree switches trees.
		iter = this.children();
		while(iter.hasMoreElements()) {
			DocNode n = (DocNode)iter.nextElement();
			n.setTree(tree);
		}
	}
	
	protected NodeHeaderBox createDefaultView() {
		// The container view is created once and reused, and insertChild and the other methods
		// below cast it to NodeContainerView.
		if(view == null) {
			view = new NodeContainerView(this);
		}
		return view;
	}
	
	protected abstract ContainerElement getItemContainer();

	/**
	 * the index used for inserting a new item
	 */
	protected abstract int getInsertIndex();
	
	protected void createNewSection(int typeIdx) {
		// typeIdx indexes sectionAt as well as the OPEN_PROPERTIES and KEEP_NEW flag arrays, so it
		// must be valid for all three.
		Section section = getContext().sectionAt(typeIdx);
		ContainerElement contextObject = getItemContainer();
		contextObject.writeCommonAttrs(0, section);
	
		/**
		 * the node is created flagged as new
		 */
		DocNode newNode = tree.createNodeFlagged(section, true);
		insertChild(newNode, getInsertIndex());

		MainWindow context = getContext();
		context.markUnsaved();

		// The new node is selected only when its type's OPEN_PROPERTIES flag is set. Its newItem
		// flag is cleared unless KEEP_NEW is set for that type.
		if(EditFlags.OPEN_PROPERTIES[typeIdx]) {
			newNode.select();
		}
		
		if(!EditFlags.KEEP_NEW[typeIdx]) {
			newNode.newItem = false;
		}
	}

	protected void addPasteItem(JPopupMenu popup) {
		JMenuItem item = new JMenuItem("Paste Into");
		popup.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		// The item is enabled when some clipboard entry matches this node, and accepts delegates
		// that test to the tree.
		item.setEnabled(getContext().getClipboard().anyMatch(this));
	}

	public boolean accepts(Object e) {
		return tree.accepts(e);
	}
	
	protected void pasteFromClipboard() {
	    MainWindow context = getContext();
		// Only the first clipboard entry is used, and only when it is a Section. If canClose
		// refuses, nothing changes. A copy is inserted, so this method leaves the clipboard's own
		// object untouched.
		Object e = context.getClipboard().first();

		if(e instanceof Section) {
			if(!getContext().canClose()) return;
			
			Section se = (Section)e;
			Section copy = (Section)se.copy();
			ContainerElement contextObject = getItemContainer();
			contextObject.writeCommonAttrs(0, copy);
			
			insertChild(tree.createNode(copy), getInsertIndex());
			context.markUnsaved();
		}
	}
	
	/**
	 * asks the user whether an existing node should be replaced
	 */
	protected boolean confirmReplace(DocNode n) {
		String p = Messages.format(
				"%1% already exists !\n" +
				"Would you like to replace it with the pasted one ?",
				n.getModel().toString());
		// Only YES returns true. NO or closing the dialog both return false.
		int res = JOptionPane.showConfirmDialog(
				getContext(),
				p,
				"Confirmation",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return res == JOptionPane.YES_OPTION;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Paste Into")) {
			pasteFromClipboard();
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * update both tree model and the UI view
	 */
	void insertChild(DocNode node, int index) {
		// The tree model is updated first and the container view second, at the same index, so the
		// two lists keep matching positions.
		tree.expandNode(this);
		getTreeModel().insertNodeInto(node, this, index);
		tree.syncExpansion(this);
		
		((NodeContainerView)view).addChild(node.createDefaultView(), index);

		// When this level's kind code is 4, the ancestor node of the enclosing section is unlinked
		// after any change to the children.
		if(Constants.kindCodes[item.getLevel()] == 4) {
			NodeOwner o = findEnclosingSection();
			SwingUtils.findAncestorNode(o).unlink();
		}
		
		getSelection().refresh();
		node.refresh();
		tree.scrollNodeVisible(node);
	}

	void appendChild(DocNode node) {
		insertChild(node, getChildCount());
	}

	void removeChild(DocNode node) {
		NodeOwner list = null;
		// The ancestor is looked up before the membership check. A node whose element is not in
		// this item returns early without marking the document unsaved.
		if(Constants.kindCodes[item.getLevel()] == 4) {
			NodeOwner o = findEnclosingSection();
			list = SwingUtils.findAncestorNode(o);
		}
		if(!item.contains(node.item)) return;
	
		getContext().markUnsaved();
		
		tree.expandNode(this);
		getTreeModel().removeNodeFromParent(node);

		((NodeContainerView)view).removeChild(node.getRenderer());
		if(list != null) list.unlink();

		getSelection().refresh();
	}

	void moveChild(DocNode node, int to) {
		// Removing and then reinserting means to is the index in the list after the node has been
		// taken out.
		getTreeModel().removeNodeFromParent(node);
		getTreeModel().insertNodeInto(node, this, to);
		tree.syncExpansion(this);

		((NodeContainerView)view).moveChild(node.getRenderer(), to);
		if(Constants.kindCodes[item.getLevel()] == 4) {
			NodeOwner o = findEnclosingSection();
			SwingUtils.findAncestorNode(o).unlink();
		}

		getSelection().refresh();
		node.refresh();
		tree.scrollNodeVisible(node);
	}

	/**
	 * fetches only direct children
	 */
	DocNode findChild(TemplateElement item) {
		// Elements are matched by identity, not equals, and grandchildren are never searched.
		Enumeration iter = children();
		while(iter.hasMoreElements()) {
			DocNode node = (DocNode)iter.nextElement();
			if(node.item == item) return node;
		}
		return null;
	}
	
}
