/*
 * Lets the user browse the types related to an element type in several switchable tree views, and
 * edit a set of chosen types held in a StateStore shared with the caller. build() filters the
 * requested views and appends the all-types and hierarchy views. It then creates one AttributeTree
 * per view, each in a card named by its view number; the combo box, viewTypes and viewTrees share
 * one index. When a store is given, a sorted list beside the trees shows it and supports delete,
 * copy and paste. Picking a list row selects that type in a tree, and a tree's selection is
 * mirrored back into the list.
 */
package com.syrenix.attributes;

import com.syrenix.util.Selectable;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.UnionElementType;
import com.syrenix.elementtype.DocumentElementType;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class ElementTypePanel extends JPanel implements ActionListener,
		MouseListener, ListSelectionListener, ChangeListener,
		Selectable {

	private AppContext context;
	private ElementType currentType;

	/**
	 * Chosen types keyed by type index; when null, no list panel is built and the list methods
	 * return at once.
	 */
	private StateStore selectedTypes = null;

	private CardLayout cardLayout;
	private JPanel cardPanel;

	/**
	 * View numbers also index viewLabels and name the cards in cardPanel.
	 */
	public final static int CHILDREN_VIEW = 0;
	public final static int DESCENDANTS_VIEW = 1;
	public final static int DESCENDANT_TREE_VIEW = 2;
	public final static int COMPATIBLE_VIEW = 3;
	final static int ALL_TYPES_VIEW = 4;
	final static int HIERARCHY_VIEW = 5;

	final static String[] viewLabels = new String[] {
			" Children ",
			" Descendants ",
			" Descendant Tree ",
			" Compatible Element Types ",
			" All Element Types ",
			" Hierarchy Tree "
	};

	public final static int[] DEFAULT_VIEWS = new int[] { CHILDREN_VIEW,
			DESCENDANTS_VIEW, DESCENDANT_TREE_VIEW };

	public final static int[] COMPATIBLE_VIEWS = new int[] { COMPATIBLE_VIEW };

	public final static int[] NO_VIEWS = new int[0];

	public final static int[] STANDARD_VIEWS = new int[] { CHILDREN_VIEW,
			DESCENDANTS_VIEW, DESCENDANT_TREE_VIEW, COMPATIBLE_VIEW };

	/**
	 * Views actually offered, in combo order; always ends with ALL_TYPES_VIEW then HIERARCHY_VIEW.
	 */
	private int[] viewTypes;

	private AttributeTree[] viewTrees;
	private AttributeTree currentTree = null;

	private boolean showHidden = true;

	private JComboBox viewCombo;
	private JCheckBox showAttributesBox;

	private JList typeList;
	private JPanel listPanel;
	private TitledBorder listBorder;
	/**
	 * Sorted copy of the store's values shown in typeList; list row numbers are positions in this
	 * vector.
	 */
	private Vector listItems = new Vector();

	public ElementTypePanel(AppContext context, StateStore selectedTypes,
			ElementType currentType, int[] viewTypes, int view,
			boolean showHidden) {
		this.context = context;
		this.selectedTypes = selectedTypes;
		this.currentType = currentType;
		build(viewTypes, view, showHidden, false);
	}

	public ElementTypePanel(AppContext context, StateStore selectedTypes,
			ElementType currentType, int[] viewTypes, boolean showHidden,
			boolean showAttributes) {
		this.context = context;
		this.selectedTypes = selectedTypes;
		this.currentType = currentType;
		// A view of -1 means no preferred view, so selectBestType works from the offered order
		// alone.
		build(viewTypes, -1, showHidden, showAttributes);
	}

	private void build(int[] views, int view, boolean showHidden,
			boolean showAttributes) {

		if (views == null)
			views = DEFAULT_VIEWS;

		this.showHidden = showHidden;
		// Room for every requested view plus the two views always appended; trimmed to count
		// below.
		this.viewTypes = new int[views.length + 2];

		int count = 0;

		for (int i = 0; i < views.length; i++) {

			switch (views[i]) {

			// A union current type drops the descendant tree; falling through, a wildcard current
			// type drops it too.
			case DESCENDANT_TREE_VIEW:
				if (currentType instanceof UnionElementType)
					continue;
				// no break !

			case CHILDREN_VIEW:
			case DESCENDANTS_VIEW:
			case COMPATIBLE_VIEW:
				// With a wildcard current type these views are skipped as well.
				if (currentType.isWildcard())
					continue;
			}

			viewTypes[count++] = views[i];
		}

		viewTypes[count++] = ALL_TYPES_VIEW;
		viewTypes[count++] = HIERARCHY_VIEW;

		// Example: DEFAULT_VIEWS {0,1,2} becomes {0,1,4,5} for a union type and {4,5} for a
		// wildcard. buildViewPanel reads this trimmed array, so it must be built after this step.
		viewTypes = ArrayUtil.copyOf(viewTypes, count);

		/* Build the view panel and an attribute tree for each view type */

		JPanel topPanel = buildViewPanel(showAttributes);

		Icon expIcon = getResourceLoader()
				.getIcon("com/syrenix/icons/expanded.gif");
		Icon collapsedIcon = getResourceLoader()
				.getIcon("com/syrenix/icons/collapsed.gif");

		viewTrees = new AttributeTree[count];

		for (int i = 0; i < count; i++) {

			AttributeTree tree = new AttributeTree(this, viewTypes[i],
					showHidden);
			viewTrees[i] = tree;

			// The custom expand and collapse icons are set only when both load; otherwise the
			// look-and-feel icons stay.
			if (expIcon != null && collapsedIcon != null) {
				BasicTreeUI ui = (BasicTreeUI) tree.getUI();
				ui.setExpandedIcon(expIcon);
				ui.setCollapsedIcon(collapsedIcon);
			}
		}

		cardPanel = new JPanel();
		cardPanel.setBorder(new EmptyBorder(0, 2, 0, 2));
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);

		for (int i = 0; i < count; i++) {

			JScrollPane scroll = new JScrollPane(viewTrees[i]);
			// The card name is the view number, which selectTree looks up again through the tree's
			// view mode.
			cardPanel.add(scroll, String.valueOf(viewTypes[i]));
		}

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		if (selectedTypes != null)
			add(SwingUtils.createSplitPane(cardPanel, buildListPanel(), 1.0),
					BorderLayout.CENTER);
		else
			add(cardPanel, BorderLayout.CENTER);

		// selectBestType sets currentTree, which refreshList reads, so this order is required.
		selectBestType(view, showHidden);
		refreshList();
	}

	@Override
	public Dimension getPreferredSize() {

		Dimension pref = super.getPreferredSize();

		// Width is clamped to 400..500 pixels; height is kept as computed.
		if (pref.width < 400)
			pref.width = 400;

		if (pref.width > 500)
			pref.width = 500;

		return pref;
	}

	private JPanel buildViewPanel(boolean showAttributes) {

		viewCombo = new JComboBox();
		for (int i = 0; i < viewTypes.length; i++)
			viewCombo.addItem(viewLabels[viewTypes[i]]);
		viewCombo.addActionListener(this);

		showAttributesBox = new JCheckBox("Show Attributes", showAttributes);
		showAttributesBox.addActionListener(this);

		JPanel w = new JPanel(new BorderLayout(8, 0));
		w.add(new JLabel("View:"), BorderLayout.WEST);
		w.add(viewCombo, BorderLayout.CENTER);

		JPanel p = new JPanel(new BorderLayout(16, 0));
		p.setBorder(new EmptyBorder(4, 3, 5, 0));
		p.add(w, BorderLayout.CENTER);
		p.add(showAttributesBox, BorderLayout.EAST);

		return p;
	}

	private final int indexOfView(int type) {

		int i = viewTypes.length;

		while (--i >= 0) {
			if (viewTypes[i] == type)
				return i;
		}

		// A view that is not offered falls back to the first view.
		return 0;
	}

	int[] getViewTypes() {
		return viewTypes;
	}

	void selectView(int view) {

		int i = indexOfView(view);
		viewCombo.setSelectedIndex(i);
		selectTree(viewTrees[i]);
	}

	private void selectTree(AttributeTree tree) {

		// Choosing the tree already shown leaves its model and selection untouched.
		if (currentTree == tree)
			return;

		// The new tree is rebuilt, then takes over the old tree's selected root, type or attribute
		// value, so switching views keeps the user's place.
		tree.rebuildModel();

		if (currentTree != null) {

			TreePath path = currentTree.getSelectionPath();

			if (path != null) {

				ElementTreeNode node = (ElementTreeNode) path
						.getLastPathComponent();

				if (node instanceof TypeInfoNode) {
					TypeInfoNode tnode = (TypeInfoNode) node;

					if (tnode.isRoot())
						tree.selectRoot();
					else
						tree.addValue(tnode.getTypeRef(), null);
				} else {
					AttributeValueNode anode = (AttributeValueNode) node;
					tree.addValue(anode.getElementType(), anode.getValue());
				}
			}
		}

		currentTree = tree;
		cardLayout.show(cardPanel, String.valueOf(tree.getViewMode()));
		selectElement(tree.getSelectedAttribute());
		tree.requestFocus();
	}

	private void selectBestType(int preferredView, boolean showHidden) {

		int[] views = viewTypes;

		// The order changes only when the preferred view is offered and not already first; an
		// indexOf of 0 or -1 leaves it as is.
		if (preferredView >= 0) {
			// Try to use preferred view type (if it is allowed)...

			if (ArrayUtil.indexOf(viewTypes, preferredView) > 0) {

				// The preferred view goes first, the others keep their order
				views = new int[viewTypes.length];
				views[0] = preferredView;

				int ind = 0;

				// Example: viewTypes {0,1,2,4,5} with preferred view 4 gives {4,0,1,2,5}.
				for (int i = 0; i < views.length; i++)
					if (viewTypes[i] != preferredView)
						views[++ind] = viewTypes[i];
			}
		}

		int view = views[0];
		ElementType selectedType = null;

		if (selectedTypes != null && !selectedTypes.isEmpty()) {

			// Picks the first view, in views order, that fits a selected type: a child or a
			// descendant of the current type (wildcards only when hidden types are shown), a
			// related type, or all types. DESCENDANT_TREE_VIEW and HIERARCHY_VIEW are never picked
			// here. Since ALL_TYPES_VIEW is always among the views, the loop stops at the first
			// type the store returns.
			mainLoop: for (Iterator i = selectedTypes.values().iterator(); i
					.hasNext();) {

				ElementType type = (ElementType) i.next();

				comp: for (int j = 0; j < views.length; j++) {

					int v = views[j];

					switch (v) {

					case CHILDREN_VIEW:

						if (type.isWildcard()) {
							if (!showHidden)
								continue comp;
						} else if (!currentType.hasChild(type))
							continue comp;

						view = v;
						break mainLoop;

					case DESCENDANTS_VIEW:

						if (type.isWildcard()) {
							if (!showHidden)
								continue comp;
						} else if (!currentType.isAncestor(type))
							continue comp;

						view = v;
						break mainLoop;

					case COMPATIBLE_VIEW:

						if (!type.isRelatedTo(currentType))
							continue comp;

						view = v;
						break mainLoop;

					case ALL_TYPES_VIEW:
						view = v;
						break mainLoop;
					}
				}
			}

			Iterator it;

			// Walks the types the chosen view lists and takes the first one that is in the
			// selection; DESCENDANTS_VIEW takes the default branch.
			switch (view) {

			case CHILDREN_VIEW:
				it = currentType.iterateChildren(showHidden);
				break;

			case COMPATIBLE_VIEW:
				it = currentType.iterateRelated(showHidden);
				break;

			case ALL_TYPES_VIEW:
				// For a document type, all types come from its children instead of the whole
				// model.
				it = (currentType instanceof DocumentElementType) ? currentType
						.iterateChildren(showHidden) : currentType.getOwner()
						.getTypesSorted(showHidden);
				break;

			default:
				it = currentType.iterateAncestors(showHidden);
				break;
			}

			while (it.hasNext()) {

				ElementType type = (ElementType) it.next();

				if (selectedTypes.contains(type.getIndex())) {
					selectedType = type;
					break;
				}
			}
		}

		// The chosen view is shown even when the store is empty; a found type is then selected in
		// it.
		selectView(view);

		if (selectedType != null)
			currentTree.addValue(selectedType, null);
	}

	final void setShowAttributes(boolean show) {

		// The tree is rebuilt only when the checkbox state actually changes.
		if (show != showAttributesBox.isSelected()) {
			showAttributesBox.setSelected(show);
			refreshSelection();
		}
	}

	final boolean isShowAttributes() {
		return showAttributesBox.isSelected();
	}

	final void refreshSelection() {

		ElementType selectedType = null;
		AttributeEntry selectedAttr = null;

		// Remembers the selected type and, for an attribute value node, its value, because
		// rebuildModel replaces the nodes.
		TreePath path = currentTree.getSelectionPath();

		if (path != null) {

			ElementTreeNode node = (ElementTreeNode) path
					.getLastPathComponent();

			selectedType = node.getElementType();

			if (node instanceof AttributeValueNode)
				selectedAttr = ((AttributeValueNode) node).getValue();
		}

		SwingUtils.showWaitCursor(this);

		currentTree.rebuildModel();

		if (selectedType != null)
			currentTree.addValue(selectedType, selectedAttr);
		else
			currentTree.selectRoot();

		currentTree.requestFocus();
	}

	private JPanel buildListPanel() {

		typeList = new JList();

		SwingUtils.initComponent(typeList);

		typeList.setVisibleRowCount(4);
		typeList.addListSelectionListener(this);
		typeList.addMouseListener(this);

		// Delete is bound window-wide, so the action reports itself enabled only while the list
		// has focus, and pressing Delete elsewhere in the window does not clear list rows.
		typeList.getActionMap().put("Delete", new AbstractAction() {

			public void actionPerformed(ActionEvent evt) {
				deleteSelected();
			}

			public boolean isEnabled() {
				return typeList.hasFocus();
			}
		});

		typeList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");

		listPanel = new JPanel(new BorderLayout());
		listBorder = new TitledBorder(new EtchedBorder());

		listPanel.setBorder(new CompoundBorder(listBorder, new EmptyBorder(0, 2,
				3, 2)));

		listPanel.add(new JScrollPane(typeList), BorderLayout.CENTER);

		return listPanel;
	}

	private void refreshList() {

		if (selectedTypes == null)
			return;

		// Rebuilt from the store and sorted by name, so row positions can shift after any add or
		// remove.
		listItems.clear();

		for (Iterator i = selectedTypes.values().iterator(); i.hasNext();)
			listItems.addElement(i.next());

		Collections.sort(listItems, ElementType.BY_NAME_COMPARATOR);

		typeList.setListData(listItems);

		selectElement(currentTree.getSelectedAttribute());

		String title = Messages.format("Selected Element Types (%1%)",
				String.valueOf(selectedTypes.size()));
		listBorder.setTitle(title);

		listPanel.repaint();
	}

	private void onListActivated() {

		// Deferred until the current event is handled. It acts only when the list has focus and a
		// row is selected, so rows selected through selectElement while the tree has focus do not
		// drive the tree back.
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				if (!typeList.hasFocus()
						|| typeList.getSelectedIndex() < 0)
					return;

				ElementType selected = (ElementType) typeList
						.getSelectedValue();

				// If the current tree cannot show the type, the first other view that can is
				// switched to.
				if (!currentTree.addValue(selected, null)) {

					// Element not found in current tree; try other views...

					for (int i = 0; i < viewTypes.length; i++) {

						AttributeTree tree = viewTrees[i];

						if (tree == currentTree)
							continue;

						if (tree.addValue(selected, null)) {
							// selectView rebuilds that tree and copies the old selection into it,
							// so the type is selected again afterwards.
							selectView(viewTypes[i]);
							tree.addValue(selected, null);
							break;
						}
					}
				}

				// Focus returns to the list because selectTree moved it to the tree.
				typeList.requestFocus();
			}
		});
	}

	// ListSelectionListener

	public void valueChanged(ListSelectionEvent evt) {
		onListActivated();
	}

	// MouseListener

	public void mousePressed(MouseEvent evt) {

		// A right press first moves the list selection to the row under the pointer, so the popup
		// acts on that row.
		if (SwingUtilities.isRightMouseButton(evt) || evt.isPopupTrigger()) {

			int i = typeList.locationToIndex(evt.getPoint());

			if (i >= 0 && i != typeList.getSelectedIndex()) {
				typeList.requestFocus();
				typeList.setSelectedIndex(i);
				onListActivated();
			}

			typeList.requestFocus();
		}

		// Depending on the platform, the popup trigger arrives on press or on release, so both
		// handlers check it.
		if (evt.isPopupTrigger()) {
			JPopupMenu menu = buildPopupMenu();
			SwingUtils.showPopup(menu, typeList, evt.getX(), evt.getY());
		}
	}

	public void mouseReleased(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			JPopupMenu menu = buildPopupMenu();
			SwingUtils.showPopup(menu, typeList, evt.getX(), evt.getY());
		}
	}

	public void mouseClicked(MouseEvent evt) {

		if (SwingUtilities.isLeftMouseButton(evt)
				&& evt.getClickCount() > 1) {

			onListActivated();
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	final void selectElement(ElementType te) {

		if (selectedTypes == null)
			return;

		// A null type, or one not in the list, clears the list selection.
		if (te != null) {

			int i = listItems.indexOf(te);

			if (i >= 0) {
				typeList.setSelectedIndex(i);
				typeList.ensureIndexIsVisible(i);
				return;
			}
		}

		typeList.clearSelection();
	}

	final void refreshAll() {

		refreshList();

		// Trees are only marked dirty here; callers refresh the current tree with refreshIfDirty,
		// and the others are rebuilt by selectTree when shown.
		for (int i = 0; i < viewTrees.length; i++)
			viewTrees[i].markDirty();
	}

	private void deleteSelected() {

		int[] indices = typeList.getSelectedIndices();

		int index = -1;

		// Walks the ascending selected rows backwards, so index ends as the lowest removed row;
		// each type is removed from the store by its index.
		for (int i = indices.length - 1; i >= 0; i--) {

			index = indices[i];

			ElementType te = (ElementType) typeList.getModel()
					.getElementAt(index);

			selectedTypes.remove(te.getIndex());
		}

		if (index >= 0) {

			refreshAll();
			currentTree.refreshIfDirty();

			// Selects the row that moved into the first removed position, or the new last row;
			// e.g. deleting rows 3 and 4 of five leaves three rows and selects row 2.
			if (index >= listItems.size())
				index = listItems.size() - 1;

			typeList.setSelectedIndex(index);
		}
	}

	private void copySelected() {

		Object[] selection = typeList.getSelectedValues();

		// Replaces the clipboard contents with the selected types, tagged with this context.
		Clipboard clipboard = context.getClipboard();
		clipboard.clear();
		clipboard.setContext(context);

		for (int i = 0; i < selection.length; i++)
			clipboard.add((ElementType) selection[i]);
	}

	private void pasteElements() {

		Vector addedItems = new Vector();

		Vector copied = context.getClipboard().getAcceptedItems(this);

		for (int i = 0; i < copied.size(); i++) {
			ElementType te = (ElementType) copied.get(i);
			// Stored under its type index, so a pasted type that is already selected stays a
			// single entry.
			selectedTypes.put(te.getIndex(), te);
			addedItems.add(te);
		}

		if (!addedItems.isEmpty()) {

			/* Rebuild list and select all added elements */

			refreshAll();

			int[] indices = new int[addedItems.size()];

			// Rows are looked up after refreshAll because the list was rebuilt and sorted.
			for (int i = addedItems.size(); --i >= 0;)
				indices[i] = listItems.indexOf(addedItems.get(i));

			typeList.setSelectedIndices(indices);

			currentTree.refreshIfDirty();
		}
	}

	public boolean accepts(Object object) {

		if (!(object instanceof ElementType))
			return false;

		ElementType el = (ElementType) object;

		// Same rule as the dialog's initial fill: only types of this context's model, and
		// wildcards only when hidden types are shown.
		if (el.getOwner() != context.getTypeModel())
			return false;

		if (!showHidden && el.isWildcard())
			return false;

		return true;
	}

	final ResourceLoader getResourceLoader() {
		return context.getResourceLoader();
	}

	final ElementType getCurrentType() {
		return currentType;
	}

	final StateStore getSelection() {
		return selectedTypes;
	}

	private JPopupMenu buildPopupMenu() {

		JPopupMenu menu = new JPopupMenu();

		// Clear and Copy need a selected row, Clear All needs a non-empty store, and Paste needs
		// clipboard items this panel accepts.
		int nsel = typeList.getSelectedIndices().length;

		JMenuItem m = new JMenuItem("Clear");
		menu.add(m);
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		// Uses the same Delete command as the key binding; actionPerformed routes it to
		// deleteSelected.
		m.setActionCommand("Delete");
		m.addActionListener(this);
		m.setEnabled(nsel > 0);

		m = new JMenuItem("Clear All");
		menu.add(m);
		m.setActionCommand("Delete All");
		m.addActionListener(this);
		m.setEnabled(!selectedTypes.isEmpty());

		menu.addSeparator();

		m = new JMenuItem("Copy");
		menu.add(m);
		m.setActionCommand("Copy");
		m.addActionListener(this);
		m.setEnabled(nsel > 0);

		m = new JMenuItem("Paste");
		menu.add(m);
		m.setActionCommand("Paste");
		m.addActionListener(this);
		m.setEnabled(context.getClipboard().hasAcceptedItems(this));

		return menu;
	}

	// ActionListener

	public void actionPerformed(ActionEvent evt) {

		Object source = evt.getSource();

		if (source == viewCombo) {

			// The combo index maps straight to viewTrees.
			int i = viewCombo.getSelectedIndex();
			selectTree(viewTrees[i]);

		} else if (source == showAttributesBox)
			refreshSelection();
		else {
			String cmd = evt.getActionCommand();

			if (cmd.equals("Delete")) {

				deleteSelected();

			} else if (cmd.equals("Delete All")) {

				// Empties the shared store, so any caller holding the same store also sees no
				// selection.
				selectedTypes.clear();
				refreshAll();
				currentTree.requestFocus();
				currentTree.refreshIfDirty();
			} else if (cmd.equals("Copy"))
				copySelected();

			else if (cmd.equals("Paste"))
				pasteElements();
		}
	}

	// ChangeListener (view port)

	public void stateChanged(ChangeEvent evt) {

		// Repaints the whole viewport that reported the change.
		JViewport port = (JViewport) evt.getSource();
		port.repaint();
	}
}
