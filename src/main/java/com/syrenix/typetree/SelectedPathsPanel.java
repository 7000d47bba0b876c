/*
 * Shows a lazily loaded PathTree of element types next to a JList of the LocationPath objects that
 * the tree reports as selected, and keeps the two in step. The constructor builds the tree with
 * this panel as its owner, selects the given paths in the tree, then refreshPaths copies the
 * tree's selection into the list, the cached paths array and the border title. Selecting,
 * right-clicking or double-clicking a list row goes through notifySelection, which later points
 * the tree at that path. The Delete key and the popup item both call removeSelected, which removes
 * the path through the tree. refresh() is the package-level way to re-read the tree after its
 * selection changes.
 */
package com.syrenix.typetree;

import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.editor.MainWindow;
import com.syrenix.path.LocationPath;
import com.syrenix.util.Messages;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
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

/**
 * A panel consisting of a JTree for selecting paths of a particular ElementType and a JList which 
 * shows what paths have been selected in the JTree (JList items are LocationPath objects). 
 * The paths to be in selection can be specified while creating the panel itself.  
 */
public class SelectedPathsPanel extends JPanel 
							    implements ListSelectionListener, MouseListener, ActionListener, ChangeListener {

	private MainWindow context;
	private ElementType rootType;
	private ResourceLoader resources;
	private PathTree tree;
	private JList pathList;
	private JPanel listPanel;
	private TitledBorder titleBorder;
	private LocationPath[] paths;
	
	private static final String clearSelectionLabel = "Clear Selection";

	/**
	 * Construct an instance of this class. 
	 * @param rootType The root element of the hierarchy that is to be displayed and from which paths are to be selected.
	 * If this is <code>null</code> the root type from the type registry is used.
	 * @param paths The paths that are to be in selection
	 * @param context The MainWindow instance
	 */
	public SelectedPathsPanel(ElementType rootType, LocationPath[] paths, MainWindow context) {
		this.context = context;
		// A null rootType falls back to the registry's root type, so context must be non-null
		// here.
		this.rootType = rootType != null ? rootType : context.getTypeRegistry().getRootType();
		resources = context.getResourceLoader();
		// resources must already be set at this point, because createTree loads the expander icons
		// through it.
		tree = createTree();		
		JScrollPane treePanel = new JScrollPane(tree);
		treePanel.setBorder(SwingUtils.combineBorders(
			BorderFactory.createEmptyBorder(2, 2, 0, 2), treePanel.getBorder()
		));		
		setLayout(new BorderLayout());		
		add(SwingUtils.pairWeighted(treePanel, createListPanel(), 1.0), BorderLayout.CENTER);
		// The paths argument is not stored directly; the list is filled from whatever the tree
		// accepted as selected.
		tree.selectPaths(paths);
		refreshPaths();
	}

	private PathTree createTree() {
		PathTree tree = new PathTree(this);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		Icon expanded = resources.loadIcon("com/syrenix/icons/expanded.gif"); 
		Icon collapsed = resources.loadIcon("com/syrenix/icons/collapsed.gif");
		// The custom expand and collapse icons are used only when both load; otherwise the UI
		// keeps its default icons.
		if (expanded != null && collapsed != null) {
			BasicTreeUI ui = (BasicTreeUI)tree.getUI();
			ui.setExpandedIcon(expanded);
			ui.setCollapsedIcon(collapsed);			
		}
		tree.setVisibleRowCount(24);
		return tree;
	}
	
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		// The width is clamped to 400..500 and the height is left alone, e.g. a preferred width of
		// 650 becomes 500 and 300 becomes 400.
		if (pref.width < 400) pref.width = 400;
		if (pref.width > 500) pref.width = 500;
		return pref;
	}
	
	final ResourceLoader getResources() {
		return resources;
	}

	final TypeRegistry getModel() {
		return context.getTypeRegistry();
	}

	final ElementType getRootType() {
		return rootType;
	}

	/**
	 * Get the list of selected paths
	 * @return the selected paths
	 * @see PathTree#getSelectedPaths()
	 */
	public LocationPath[] getSelectedPaths() {
		return tree.getSelectedPaths();
	}

	private JPanel createListPanel() {
		pathList = new JList();
		pathList.setFont(context.toolIcons.detailFont);
		pathList.setVisibleRowCount(4);
		pathList.addListSelectionListener(this);
		pathList.addMouseListener(this);
		
		// The action is enabled only while the list has focus, so the window-wide Delete binding
		// below does nothing while focus is in the tree or elsewhere.
		pathList.getActionMap().put(clearSelectionLabel, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				removeSelected();					
			}
			public boolean isEnabled() {
				return pathList.hasFocus();
			}
		});
		// The binding name must equal the action map key, which is why both use
		// clearSelectionLabel.
		pathList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), clearSelectionLabel
		);
		listPanel = new JPanel(new BorderLayout());
		// titleBorder is kept in a field so refreshPaths can rewrite the count shown in the title.
		titleBorder = new TitledBorder(new EtchedBorder());		
		listPanel.setBorder(new CompoundBorder(titleBorder, new EmptyBorder(0, 2, 3, 2)));
		listPanel.add(new JScrollPane(pathList), BorderLayout.CENTER);
		
		return listPanel;
	}

	private void refreshPaths() {		
		// Refresh the pathList
		paths = getSelectedPaths();
		pathList.setListData(paths);
		// The list's highlighted row follows the tree's lead path, and the list selection is
		// cleared when that path is not among the selected ones.
		selectPath(tree.getLeadPath());
		String title = Messages.format("Selected Paths (%1%)", String.valueOf(tree.countSelected()));
		titleBorder.setTitle(title);
		// A title change on the border is not drawn until the panel that owns the border repaints.
		listPanel.repaint();
	}
	
	private void removeSelected() {
		// Nothing happens when no list row is selected (index -1).
		int index = pathList.getSelectedIndex();
		if (index >= 0) {
			// The removal itself goes through the tree; the list contents change only when
			// refreshPaths reads the tree again.
			tree.toggleSelection();
			// The index is clamped to the new count, e.g. with 3 selected paths, removing the one
			// at index 2 leaves 2 paths, so index 1 is selected next.
			if (index >= tree.countSelected()) index = tree.countSelected() - 1;
			// Focus goes back to the list so the Delete action stays enabled for repeated
			// removals.
			pathList.requestFocus();
			pathList.setSelectedIndex(index);
		}

	}

	private void notifySelection() {		
		// The check is deferred until pending events are handled, and it requires list focus, so
		// list selections made by refreshPaths while the tree has focus are not sent back to the
		// tree.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (pathList.hasFocus() && pathList.getSelectedIndex() >= 0) {
					LocationPath path = (LocationPath)pathList.getSelectedValue();
					tree.selectPath(path);
					// The tree's selectPath may take focus; it is handed back to the list.
					pathList.requestFocus();
				}
			}
		});			
	}


	/* *****************************************************************************

	   Implementation of interfaces

	   ***************************************************************************** */


	// Implementation of interface ListSelectionListener
	
	public void valueChanged(ListSelectionEvent event) {
		// This fires for every list selection change, including the ones made by selectPath and
		// removeSelected.
		notifySelection();
	}

	// Implementation of interface MouseListener
	
	private void showPopup(MouseEvent me) {
		// isPopupTrigger is true on press on some platforms and on release on others, which is why
		// both mousePressed and mouseReleased call this method.
		if (!me.isPopupTrigger()) return;
		int index = pathList.locationToIndex(me.getPoint());
		pathList.requestFocus();
		pathList.setSelectedIndex(index);
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(clearSelectionLabel);
		menu.add(item);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		item.setActionCommand(clearSelectionLabel);
		item.addActionListener(this);		
		// locationToIndex gives -1 on an empty list, and the item is then disabled.
		item.setEnabled(index >= 0);
		SwingUtils.showPopup(menu, pathList, me.getX(), me.getY());
	}

	public void mousePressed(MouseEvent me) {
		// A right press selects the row under the pointer first, so Clear Selection acts on that
		// row; nothing changes if it is already selected.
		if (SwingUtilities.isRightMouseButton(me) || me.isPopupTrigger()) {
			int index = pathList.locationToIndex(me.getPoint());
			if (index >= 0 && index != pathList.getSelectedIndex()) {
				pathList.requestFocus();
				pathList.setSelectedIndex(index);
				notifySelection();
			}
		}
		showPopup(me);
	}

	public void mouseReleased(MouseEvent me) {
		showPopup(me);
	}

	public void mouseClicked(MouseEvent me) {
		// A double click re-sends the current row to the tree, because clicking an already
		// selected row fires no valueChanged.
		if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() > 1) {
			notifySelection();
			return;
		}

	}

	public void mouseEntered(MouseEvent me) {		
	}

	public void mouseExited(MouseEvent me) {		
	}
	
	// Implementation of interface ActionListener
	
	public void actionPerformed(ActionEvent e) {
		// Only the popup menu item reaches this method; the Delete key runs the action-map action
		// instead.
		if (e.getActionCommand().equals(clearSelectionLabel)) {
			removeSelected();
			return;
		}
	}

	final void selectPath(LocationPath path) {
		if (path != null) {
			// The search runs backwards with equals; if path is null or not found, the list
			// selection is cleared.
			for (int i = paths.length; --i >= 0;) {
				if (paths[i].equals(path)) {
					pathList.setSelectedIndex(i);
					pathList.ensureIndexIsVisible(i);
					return;
				}
			}	
		}
		pathList.clearSelection();
	}	

	/**
	 * Package-level entry point that re-reads the tree's selection into the list, count and title.
	 */
	final void refresh() {
		refreshPaths();
	}

	/**
	 * The event source is cast to JViewport, so this listener must only be registered on
	 * viewports.
	 */
	public void stateChanged(ChangeEvent e) {
		((JViewport)e.getSource()).repaint();
	}

}
