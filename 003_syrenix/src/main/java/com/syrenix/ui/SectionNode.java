/*
 * A base tree node that ties a TemplateElement to its row in a DocTree and turns popup-menu and
 * dialog events into edits of both. attach or attachTree must run first, because almost every
 * method reaches the frame, model or split-pane manager through tree. The popup builders register
 * this node as ActionListener under fixed command strings, and actionPerformed dispatches on those
 * strings. When the source is a BaseDialog, actionPerformed instead handles the closing of the
 * properties dialog. Structural edits change the element first, then mirror the change in the
 * parent ContainerNode, then mark the frame modified. Subclasses supply the popup menu and may
 * supply the view panel, the properties dialog and child creation.
 */
package com.syrenix.ui;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.TabbedDialog;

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

public
abstract class SectionNode
extends DefaultMutableTreeNode
implements ActionListener, TemplateOwner {

    /**
     * Null until attach or attachTree runs. Until then, getFrame, getTreeModel, getTreeManager and
     * getEditor all throw NullPointerException.
     */
    protected DocTree tree = null;
    protected TemplateElement content;

    /**
     * Selects the "(New)" dialog title and is folded into the flag passed to fillProperties. It is
     * cleared once a dialog is accepted, or right after insertion for types whose KEEP_NEW flag is
     * false.
     */
    protected boolean newItem = false;

  //|  Bounds of the small status icons, updated by the renderer
  //|  while painting.
    Rectangle leftIconBounds;
    /**
     * The renderer sets this and pendingRight to false whenever it draws no left or right icon.
     * removeSelf2 ORs both into the dialog flag and then clears them.
     */
    boolean pendingLeft = false;

    Rectangle rightIconBounds;
    boolean pendingRight = false;

    /**
     * Stays null unless a subclass assigns it. getView falls back to createPanel without storing
     * the result, while setEnabledState, closeView and the dialog callback call panel directly.
     */
    protected ItemRowBox panel = null;

    SectionNode() {
    }

    protected
    void attach(DocTree tree, TemplateElement content) {
        this.tree = tree;
        this.content = content;
    }

    void attachTree(DocTree tree) {
        this.tree = tree;
    }

	public DocTree getContext() {
		return tree;
	}

	ContainerNode getParentSection() {
        return (ContainerNode)getParent();
    }

    /**
     * Reports every direct child as changed to the model, then recurses into non-leaf children, so
     * a call on the root refreshes the whole subtree.
     */
    void refreshChildren() {
        int childCount = getChildCount();
        int[] childIndices = new int[childCount];

        int i = childCount;
        // Fills indices from the back, so 3 children give {0, 1, 2}.
        while (--i >= 0) {
            childIndices[i] = i;
        }

        getTreeModel().nodesChanged(this, childIndices);

        for (Enumeration e = children(); e.hasMoreElements(); ) {
            // Every child must be a SectionNode, or this cast throws.
            SectionNode child = (SectionNode)e.nextElement();

            if (!child.isLeaf()) {
                child.refreshChildren();
            }
        }
    }

    final
    DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel)tree.getModel();
    }

    final
    AppContext getFrame() {
        return tree.getContext();
    }

    final
    SyncSplitPane getTreeManager() {
        return tree.getOwner();
    }

    final TemplateImpl getDocument2() {
        return tree.getContext().getTemplate();
    }

    public
    TemplateElement getSourceNode() {
        return content;
    }

    public
    String toString() {
        // The kind is used as a raw index into TYPE_NAMES, so it must lie within that array.
        int kind = content.getKind();
        return(TemplateElement.TYPE_NAMES[kind]);
    }

    public
    SectionStyle getEditor() {
        return tree.styleFor(content);
    }

    protected ItemRowBox createPanel() { return(null); }

    public
    ItemRowBox getView() {
        return(panel != null) ? panel : createPanel();
    }

    int getPreferredHeight2() {
        return getView().getContentView().getPreferredSize().height;
    }

    final boolean isRemovable() {
        // A root node, which has no parent, is never removable, whatever its content's optional
        // flag says.
        return(getParent() != null) && content.isOptional();
    }

    final
    void setEnabledState(boolean b) {
        // Writing the same value again is a no-op: it neither marks the frame modified nor touches
        // the panel.
        if (content.isOptional() != b) {
            content.setOptional(b);
            getFrame().markModified();
            panel.applyOption(b);
        }
    }

    public
    HostWindow getRootView() {
        return(getTreeManager());
    }

    public
    boolean isEditable() {
        // A node counts as editable only while the SyncSplitPane reports it selected. The renderer
        // uses this to choose between selected and plain colours.
        return(getTreeManager().isSelected(this));
    }

    public
    void refresh() {
        getTreeManager().setSelected(this);
    }

    public
    void closeView() {
        // Copies the manager's selection state into the JTree: it selects this node's path or
        // clears the whole tree selection, then repaints the panel.
        if (isEditable()) {
            tree.setSelectionPath(new TreePath(getPath()));
        } else {
            tree.clearSelection();
        }
        panel.repaintView();
    }

    public
    boolean isVisibleDefault() {
        return content.isRequired();
    }

    Rectangle getBounds() {
        return getContext().getPathBounds(new TreePath(getPath()));
    }

    void fireNodeChanged() {
        getContext().refreshNode(this);
    }

    public abstract JPopupMenu createPopupMenu();

    //|  Adds the items that are common to all sections
    void addDisabledItems(JPopupMenu pop) {
        JMenuItem item;

        // Kind 0 gets no "Disabled" item. The check box starts checked when the content is
        // required, and choosing it flips that required flag in actionPerformed.
        if (content.getKind() != 0) {
            item = new JCheckBoxMenuItem("Disabled", isVisibleDefault());
            pop.add(item);
            item.setActionCommand("Disabled");
            item.addActionListener(this);
        }

        item = new JMenuItem("Properties...");
        pop.add(item);
        item.setActionCommand("Properties...");
        item.addActionListener(this);
    }

    void addCutItem(JPopupMenu pop) {
        // Cut, clone, copy-to-stock and delete are offered only below the root, since each acts
        // through the parent.
        if (getParent() != null) {
            JMenuItem item = new JMenuItem("Cut");
            pop.add(item);
            item.setActionCommand("Cut");
            item.addActionListener(this);
        }
    }

    void addCopyItem(JPopupMenu pop) {
        JMenuItem item = new JMenuItem("Copy");
        pop.add(item);
        item.setActionCommand("Copy");
        item.addActionListener(this);
    }

    void addCopyToStockItem(JPopupMenu pop) {
        if (getParent() != null) {
            JMenuItem item = new JMenuItem("Copy to Stock...");
            pop.add(item);
            item.setActionCommand("Copy to Stock...");
            item.addActionListener(this);
        }
    }

    void addCloneItem(JPopupMenu pop) {
        if (getParent() != null) {
            JMenuItem item = new JMenuItem("Clone");
            pop.add(item);
            item.setActionCommand("Clone");
            item.addActionListener(this);
        }
    }

    void addPasteSiblingItem(JPopupMenu pop) {
        if (getParent() instanceof ContainerNode) {
            JMenuItem item = new JMenuItem("Paste Sibling");
            pop.add(item);
            item.setActionCommand("Paste Sibling");
            item.addActionListener(this);
            // Stays disabled unless the clipboard reports it can paste into this tree.
            item.setEnabled(getFrame().getClipboard().canPaste(tree));
        }
    }

    void addDeleteItem(JPopupMenu pop) {
        if (getParent() != null) {
            pop.addSeparator();
            JMenuItem item = new JMenuItem("Delete");
            pop.add(item);
            item.setActionCommand("Delete");
            item.addActionListener(this);
        }
    }

    void addMoveItems(JPopupMenu pop) {
        ContainerNode parent = (ContainerNode)getParent();

        // Both move items are enabled only when the parent holds more than one section. At either
        // end a move wraps around, as moveUp and moveDown show.
        if (parent != null) {
            int count = parent.createChildStore().getSectionCount();
            JMenuItem item;

            item = new JMenuItem("Move Up", getFrame().icons.moveUpIcon);
            pop.add(item);
            item.setActionCommand("Move Up");
            item.addActionListener(this);
            item.setEnabled(count > 1);

            item = new JMenuItem("Move Down", getFrame().icons.moveDownIcon);
            pop.add(item);
            item.setActionCommand("Move Down");
            item.addActionListener(this);
            item.setEnabled(count > 1);

            pop.addSeparator();
        }
    }

    void addNewSectionMenu(JPopupMenu pop, String menuLabel, String commandName) {
        JMenu subMenu = new JMenu(menuLabel);
        pop.add(subMenu);

        // Each item stores its type as the "compType" client property, and actionPerformed reads
        // it back from the firing item. The child menu and the plain menu share the command "New
        // Section", so both lead to addNewSectionOfType.
        for (int i = 0; i < BaseElement.CREATABLE_TYPES.length; ++i) {
            int type = BaseElement.CREATABLE_TYPES[i];
            String label = BaseElement.TYPE_LABELS[type];
            JMenuItem item = new JMenuItem(label, getFrame().icons.sectionIcon(type));
            subMenu.add(item);
            item.putClientProperty("compType", (Object)ArrayUtil.toInteger(type));
            item.setActionCommand(commandName);
            item.addActionListener(this);
        }
    }

    void addNewSectionItems(JPopupMenu pop) {
        addNewSectionMenu(pop, "New Section", "New Section");
    }

    void addNewChildItems(JPopupMenu pop) {
        addNewSectionMenu(pop, "New Child Section", "New Section");
    }

    void addNewSiblingItems(JPopupMenu pop) {
        addNewSectionMenu(pop, "New Sibling Section",
                          "New Sibling Section");
    }

    public
    void actionPerformed(ActionEvent e) {
        // fillProperties registers this node on the dialog, so dialog events arrive here too. Only
        // a finished dialog triggers the reset and status refresh, and dialog events never reach
        // the command dispatch below.
        if (e.getSource() instanceof BaseDialog) {
          //|  container callback
            BaseDialog dlg = (BaseDialog)e.getSource();
            if (dlg.isFinished()) {
              //|  Dialog accepted
                resetAfterEdit();
                panel.refreshStatus();
            }
            return;
        }

        String command = e.getActionCommand();

        // "Properties..." opens the properties dialog through removeSelf2.
        if (command.equals("Properties...")) {
            removeSelf2();
        } else if (command.equals("Disabled")) {
            content.setRequired(!content.isRequired());
            fireNodeChanged();
            panel.updateView();
            panel.refreshStatus();
            getFrame().markModified();
        } else if (command.equals("New Section") ||
                   command.equals("New Child Section")) {
            // The source must be a JMenuItem built by addNewSectionMenu, since the type is unboxed
            // from its "compType" client property.
            addNewSectionOfType(((Integer)((JMenuItem)e.getSource()).
                                         getClientProperty("compType"))
                                     .intValue());
        } else if (command.equals("New Sibling Section")) {
            insertSiblingOfType(((Integer)((JMenuItem)e.getSource()).
                                         getClientProperty("compType"))
                                     .intValue());
        } else if (command.equals("Move Up")) {
            moveUp();
        } else if (command.equals("Move Down")) {
            moveDown();
        } else if (command.equals("Clone")) {
            // Clone inserts a clone of this element directly after it, using the same path as a
            // paste.
            Section child = (Section)content.clone();
            pasteSection(child);
        } else if (command.equals("Cut")) {
            // content.clone() goes to the clipboard before the node is detached, so the clipboard
            // holds the clone result rather than content.
            getFrame().getClipboard().setContents(content.clone(), getFrame());
            removeSelf();
        } else if (command.equals("Copy")) {
            getFrame().getClipboard().setContents(content.clone(), getFrame());
        } else if (command.equals("Copy to Stock...")) {
            getFrame().copyToStock((Section)content);
        } else if (command.equals("Paste Sibling")) {
            if (getFrame().canPasteSection()) {
                Section child = (Section)getFrame().getClipboard().
                                                          getContents();
                // The result of child.copy() is inserted, not the clipboard contents object
                // itself.
                child = (Section)child.copy();
                pasteSection(child);
            }
        } else if (command.equals("Delete")) {
            removeSelf();
        }
    }

    public
    void removeSelf2() {
        // When createPropertiesDialog returns null, as the base buildPropertiesDialog does, no
        // dialog is shown, but the pending flags are still cleared.
        TabbedDialog dlg = createPropertiesDialog();
        if (dlg != null) {
            // The dialog opens in "new" mode if the node is new or either pending flag is set.
            fillProperties(dlg,
                           newItem | pendingLeft | pendingRight);
        }

        pendingLeft = false;
        pendingRight = false;
    }

    private
    void resetAfterEdit() {
        // The panel is refreshed and updated before newItem is cleared and the frame is marked
        // modified.
        reset();
        if (panel != null) {
            panel.updateView();
        }
        newItem = false;
        getFrame().markModified();
    }

    void fillProperties(TabbedDialog dlg, boolean newSection) {
        dlg.setDialogId(TemplateElement.TYPE_NAMES[content.getKind()]);
        dlg.addActionListener(this);

        // The view panel stays registered with the frame's registry while display runs and is
        // unregistered after display returns.
        getFrame().getPanelRegistry().register(panel);
        dlg.display(newSection);
        getFrame().getPanelRegistry().unregister(panel);
    }

    TabbedDialog createPropertiesDialog() {
        SwingUtils.prepareOwner((Component)getFrame());
        // The title template depends on newItem, and the node's type name from toString is passed
        // as the argument.
        return buildPropertiesDialog(Messages.format(
            newItem ? "Properties of (New) %1%" : "Properties of %1%", toString()));
    }

    protected TabbedDialog buildPropertiesDialog(String title) {
        return(null);
    }

    protected
    void addNewSectionOfType(int type) { }

    private
    void insertSiblingOfType(int type) {
        // The new element goes into the model right after this one. Its node, created attached, is
        // placed at this node's index plus one in the parent.
        Section child = getFrame().createSection(type);

        ((Section)content).insertAfter(child);

        SectionNode node = tree.createNodeAttached(child, true);

        ContainerNode parentSection = (ContainerNode)getParent();
        parentSection.insertChildAt(node, parentSection.getIndex(this) + 1);
        getFrame().markModified();

      //|  Some section types open their properties dialog right away
        if (Flags.OPEN_PROPERTIES[type]) {
            node.removeSelf2();
        }
        if (!Flags.KEEP_NEW[type]) {
            node.newItem = false;
        }
    }

    private
    void moveUp() {
        Section srcStyle = (Section)content;
        ContainerNode parentNode = (ContainerNode)getParent();
        int childCount = parentNode.createChildStore().getSectionCount();
        int index = parentNode.getIndex(this);
        int id = srcStyle.indexInParent();

        // Example with 4 sections: the first (id 0) wraps to position 3 and its tree node moves
        // from index to index + 3. Any other section moves back one place in both the model and
        // the tree.
        if (id == 0) {
            srcStyle.moveTo(childCount - 1);
            parentNode.moveChild(this, index + childCount - 1);
        } else {
            srcStyle.moveTo(id - 1);
            parentNode.moveChild(this, index - 1);
        }
        getFrame().markModified();
    }

    private
    void moveDown() {
        Section srcStyle = (Section)content;

        ContainerNode parentNode = (ContainerNode)getParent();
        int childCount = parentNode.createChildStore().getSectionCount();
        int index = parentNode.getIndex(this);
        int id = srcStyle.indexInParent();

        // Example with 4 sections: the last (id 3) wraps to position 0 and its tree node moves
        // from index to index - 3. Any other section moves forward one place.
        if (id == childCount - 1) {
            srcStyle.moveTo(0);
            parentNode.moveChild(this, index - childCount + 1);
        } else {
            srcStyle.moveTo(id + 1);
            parentNode.moveChild(this, index + 1);
        }
        getFrame().markModified();
    }

    private
    void pasteSection(Section child) {
        ((Section)content).insertAfter(child);

        // Unlike insertSiblingOfType, this uses createNode, leaves newItem alone and opens no
        // dialog.
        SectionNode node = tree.createNode(child);

        ContainerNode parentSection = (ContainerNode)getParent();
        parentSection.insertChildAt(node, parentSection.getIndex(this) + 1);
        getFrame().markModified();
    }

    protected
    void removeSelf() {
        ContainerNode parent = (ContainerNode)getParent();
        // Delete and Cut both end here. The node is detached through its parent container, which
        // must be a ContainerNode.
        parent.removeChild(this);
    }

    public
    BaseElement getDocument() {
        return (BaseElement)content;
    }

    ModelHolder findAncestorDocument() {
        // Starts from this node itself, so a ModelHolder node finds itself. It returns null when
        // there is no ModelHolder up to the root.
        TreeNode node = this;

        do {
            if (node instanceof ModelHolder)
                return (ModelHolder)node;
        } while ((node = node.getParent()) != null);
        return(null);
    }

    public
    ModelHolder getParent2() {
        TreeNode node = this;

        // The loop body is empty. The loop stops at the first ModelHolder strictly above this
        // node, or yields null at the root.
        while ((node = node.getParent()) != null &&
	        !(node instanceof ModelHolder)) {
        }
        return (ModelHolder)node;
    }

    public void reset() {
        // Only refreshes the panel when one exists; a node with no panel is left as it is.
        if (panel != null) {
            panel.refresh();
        }
    }
}
