/*
 * A tree node for a section that holds child sections, keeping the model's child store, the Swing
 * tree model and the ChildContainerView in step. attach builds child nodes from the model's
 * children, and attachTree passes the tree on to them. insertChildAt, moveChild and removeChild
 * update the tree model and the panel together, reset the enclosing page when this node's depth
 * maps to kind 4, and refresh the tree. Subclasses supply the child store and the index at which
 * new children go.
 */
package com.syrenix.ui;

import com.syrenix.gui.components.SwingPainter;
import com.syrenix.util.Selectable;
import com.syrenix.util.Messages;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.ContainerElement;
import com.syrenix.section.NodeKinds;
import com.syrenix.element.Section;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

abstract class ContainerNode extends SectionNode implements Selectable {
	@Override
	protected void attach(DocTree context, TemplateElement editor) {
		super.attach(context, editor);
		Enumeration en = content.getChildren();

		while (en.hasMoreElements()) {
			add(context.createNode((TemplateElement) en.nextElement()));
		}
	}

	@Override
	final void attachTree(DocTree context) {
		super.attachTree(context);

		Enumeration en = children();

		while (en.hasMoreElements()) {
			((SectionNode) en.nextElement()).attachTree(context);
		}
	}

	@Override
	protected ItemRowBox createPanel() {
		if (childView == null) {
			childView = new ChildContainerView(this);
		}

		return childView;
	}

	protected abstract ContainerElement createChildStore();

	protected abstract int getInsertIndex();

	@Override
	protected void addNewSectionOfType(int type) {
		Section inner = getFrame().createSection(type);
		createChildStore().insertChild(0, inner);

		SectionNode node = tree.createNodeAttached(inner, true);
		insertChildAt(node, getInsertIndex());
		getFrame().markModified();

		if (Flags.REMOVABLE_ON_CREATE[type]) {
			node.removeSelf2();
		}

		if (!Flags.NEW_ITEM_ALLOWED[type]) {
			node.newItem = false;
		}
	}

	protected void addPasteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Paste Into");
		menu.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		item.setEnabled(getFrame().getSelection().canPasteInto(this));
	}

	public boolean accepts(Object node) {
		return tree.accepts(node);
	}

	/**
	 * Pastes only when the selected object is a Section and the frame has clipboard content,
	 * inserting a copy of it. Otherwise nothing changes.
	 */
	protected void pasteIntoNode() {
		AppContext ctx = getFrame();
		Object obj = ctx.getSelection().getSelectedObject();

		if (obj instanceof Section && getFrame().hasClipboardContent()) {
			Section node = (Section) ((Section) obj).copy();
			createChildStore().insertChild(0, node);
			insertChildAt(tree.createNode(node), getInsertIndex());
			ctx.markModified();
		}
	}

	/**
	 * Returns true only for Yes, so closing the dialog counts as No.
	 */
	protected boolean confirmReplace(SectionNode existing) {
		String msg = Messages.format("%1% already exists !\nWould you like to replace it with the pasted one ?",
			existing.getSourceNode().toString());
		int result = JOptionPane.showConfirmDialog(getFrame(), msg,
			"Confirmation", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		return result == JOptionPane.YES_OPTION;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Paste Into")) {
			pasteIntoNode();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The new child's panel goes to the same index in the view as the node in the tree model.
	 */
	void insertChildAt(SectionNode node, int index) {
		tree.expandNode(this);
		getTreeModel().insertNodeInto(node, this, index);
		tree.expandRecursively(this);
		((ChildContainerView) childView).insertChild(node.createPanel(), index);

		if (NodeKinds.KIND_BY_DEPTH[content.getDepth()] == 4) {
			ModelHolder mh = SwingPainter.findEnclosingNode(
				findAncestorDocument());
			mh.reset();
		}

		getTreeManager().refreshTree();
		node.refresh();
		tree.scrollNodeIntoView(node);
	}

	void appendChild(SectionNode node) {
		insertChildAt(node, getChildCount());
	}

	/**
	 * A child whose content the model does not accept is left in place, and nothing is marked
	 * modified.
	 */
	void removeChild(SectionNode node) {
		ModelHolder page = null;

		if (NodeKinds.KIND_BY_DEPTH[content.getDepth()] == 4) {
			page = SwingPainter.findEnclosingNode(findAncestorDocument());
		}

		if (!content.accepts(node.content)) {
			return;
		}

		getFrame().markModified();
		tree.expandNode(this);
		getTreeModel().removeNodeFromParent(node);
		((ChildContainerView) childView).removeChild(node.getView());

		if (page != null) {
			page.reset();
		}

		getTreeManager().refreshTree();
	}

	/**
	 * Removes and reinserts the node in the tree model, then moves its view to the same index.
	 */
	void moveChild(SectionNode node, int index) {
		getTreeModel().removeNodeFromParent(node);
		getTreeModel().insertNodeInto(node, this, index);
		tree.expandRecursively(this);

		((ChildContainerView) childView).replaceChild(node.getView(), index);

		if (NodeKinds.KIND_BY_DEPTH[content.getDepth()] == 4) {
			ModelHolder mh = SwingPainter.findEnclosingNode(
				findAncestorDocument());
			mh.reset();
		}

		getTreeManager().refreshTree();
		node.refresh();
		tree.scrollNodeIntoView(node);
	}

	/**
	 * Matches by identity, not equals, and returns null when no child holds m.
	 */
	SectionNode findChildByModel(TemplateElement m) {
		for (Enumeration en = children(); en.hasMoreElements();) {
			SectionNode node = (SectionNode) en.nextElement();

			if (node.content == m) {
				return node;
			}
		}

		return null;
	}
}
