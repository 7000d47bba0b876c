package com.syrenix.gui.typeexplorer;

import com.syrenix.data.AttributeEntry;
import com.syrenix.data.DsmTypeImpl;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.Selectable;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.AWTEventMulticaster;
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

/**
 * ElementTypeSelector is the component that lets users select an
 * element type using views like children, descendants, ...
 */
public class ElementTypeSelector extends JPanel
	implements ActionListener, MouseListener,
			ListSelectionListener, ChangeListener,
			Selectable
{
	/**
	 * The main window in which this type selector is used.
	 */
	private MainWindow				context;
	
	/**
	 * The element type the views are built around.
	 */
	private ElementType			currentElement;
	
	/**
	 * If selection is to be recorded, this points to the selection store.
	 */
	private StateStore				store = null;
	
	/**
	 * A card layout for tree panels.
	 */
	private CardLayout			cardLayout;
	
	/**
	 * The panel where card layout is operated.
	 */
	private JPanel				cardPanel;

	/**
	 * Element type view codes.
	 * 
	 * Warning: these constants are used as indexes into VIEW_LABELS.
	 * If you change any of these values, you should keep them in sync.
	 */
	public	static final int				VIEW_CHILDREN				= 0;
	public	static final int				VIEW_DESCENDANTS			= 1;
	public	static final int				VIEW_DESCENDANT_TREE		= 2;
	public	static final int				VIEW_COMPATIBLE_TYPES		= 3;
	static final int					VIEW_ALL_TYPES				= 4;
	static final int					VIEW_HIERARCHY				= 5;

	/**
	 * The labels corresponding to element type views that will show up
	 * in the view selector drop down.
	 * 
	 * Warning: these values inherently depend to constant values above.
	 * If you change any of these constants, you take care of reordering these
	 * strings as well.
	 */
	static final String[ ]				VIEW_LABELS					= {
		" Children ",
		" Descendants ",
		" Descendant Tree ",
		" Compatible Element Types ",
		" All Element Types ",
		" Hierarchy Tree "
		};
	
	public	static final int				DEFAULT_VIEWS[ ]			= {
		VIEW_CHILDREN,
		VIEW_DESCENDANTS,
		VIEW_DESCENDANT_TREE
		};
	
	public	static final int				DEFAULT_VIEWS_WITH_COMPATIBLE[ ] = {
		VIEW_COMPATIBLE_TYPES,
		VIEW_CHILDREN,
		VIEW_DESCENDANTS,
		VIEW_DESCENDANT_TREE
		};
	
	/**
	 * Passing NO_VIEWS leaves only the all-types and hierarchy views.
	 */
	public	static final int				NO_VIEWS[ ] 				= { };
	
	/**
	 * All view modes that may be requested.
	 */
	public	static final int				ALL_VIEWS[ ] = {
		VIEW_CHILDREN,
		VIEW_DESCENDANTS,
		VIEW_DESCENDANT_TREE,
		VIEW_COMPATIBLE_TYPES
		};
	
	/**
	 * Shown view types.
	 */
	private	int					viewTypes[ ];
	
	/**
	 * The element type views.
	 */
	private	SupertypeTree				viewTrees[ ];
	
	/**
	 * The element type tree that is currently shown.
	 */
	private SupertypeTree				currentTree = null;
	
	/**
	 * Strict filtering; passed to the trees and used when handling
	 * wildcard element types.
	 */
	private	boolean				strictFilter = true;
	
	/**
	 * Passed to the element type iterators when collecting candidates.
	 */
	private boolean				includeInherited = true;
	
	/**
	 * The work-area of the filter panel.
	 */
	private	JComboBox				viewCombo;
	private	JCheckBox				attributesCheckBox;
	private	JList					elementList;
	private	JPanel					listPanel;
	private	TitledBorder			listBorder;
	private	Vector<ElementType> listItems = new Vector<>();

	/**
	 * Told when the element type selected in the trees changes.
	 */
	private ActionListener			selectionListener = null;

	/**
	 * Creates a new element type selector.
	 * @param context the main window.
	 * @param store the selection recording store.
	 * @param currentElement the initially chosen element.
	 * @param viewTypes the view types to be displayed.
	 * @param initialView the initially selected view.
	 * @param strict use strict filtering.
	 */
	public ElementTypeSelector(
		MainWindow				context,
		StateStore				store,
		ElementType			currentElement,
		int 				viewTypes[ ],
		int 				initialView,
		boolean 			strict)
	{
		super();
		
		this.context		= context;
		this.store			= store;
		this.currentElement			= currentElement;
		
		initialize(viewTypes, initialView, strict, false);
	}
	
	/**
	 * Creates a new element type selector.
	 * @param context the main window.
	 * @param store the selection recording store.
	 * @param currentElement the initially chosen element.
	 * @param viewTypes tells which view types will be shown.
	 * @param strict use strict filtering.
	 * @param showAttributes indicates whether attributes are shown.
	 */
	public ElementTypeSelector(
		MainWindow				context,
		StateStore				store,
		ElementType			currentElement,
		int 				viewTypes[ ],
		boolean 			strict,
		boolean 			showAttributes)
	{
		super();
		
		this.context		= context;
		this.store			= store;
		this.currentElement			= currentElement;
		
		initialize(viewTypes, -1, strict, showAttributes);
	}

	/**
	 * The initializer of the selector.
	 */
	private	void initialize(
		int 				viewTypes[ ],
		int 				initView,
		boolean 			strict,
		boolean 			showAttributes)
	{
		int				i,cardCount;
		
		if ( viewTypes == null )
			viewTypes = DEFAULT_VIEWS;
		
		this.strictFilter = strict;
		// Two extra slots are reserved for VIEW_ALL_TYPES and VIEW_HIERARCHY, which are always
		// appended last.
		this.viewTypes = new int[viewTypes.length + 2];
		for ( i = cardCount = 0 ; i < viewTypes.length ; i++ )
		{
			// The descendant tree is skipped for union element types;
			// children, descendants, descendant tree and compatible
			// types views are skipped for wildcard element types.
			switch ( viewTypes[i] )
			{
			// The case fall-through is deliberate. A union type drops the descendant tree, a
			// wildcard drops all four listed views, and every other code is copied unchanged.
			case VIEW_DESCENDANT_TREE:
				if ( currentElement instanceof UnionElementType )
					break;
			case VIEW_CHILDREN:
			case VIEW_DESCENDANTS:
			case VIEW_COMPATIBLE_TYPES:
				if ( currentElement.isWildcard() )
					break;
			default:
				this.viewTypes[cardCount++] = viewTypes[i];
				break;
			}
		}
		
		// For example, DEFAULT_VIEWS on a union type gives {0, 1, 4, 5}.
		this.viewTypes[cardCount++] = VIEW_ALL_TYPES;
		this.viewTypes[cardCount++] = VIEW_HIERARCHY;
		
		// Take out the unnecessary parts of the view mode array.
		this.viewTypes = ArrayUtil.copyOf(this.viewTypes, cardCount);
		
		JPanel topPanel = createViewPanel(showAttributes);
		
		// Get the expand/collapse icons for the trees.
		Icon expandedIcon = getResourceLoader().
			loadIcon("com/syrenix/icons/expanded.gif");
		Icon collapsedIcon = getResourceLoader().
			loadIcon("com/syrenix/icons/collapsed.gif");
		
		viewTrees = new SupertypeTree[cardCount];
		for ( i = 0 ; i < cardCount ; i++ )
		{
			SupertypeTree et = new SupertypeTree(this,this.viewTypes[i],strictFilter);
			viewTrees[i] = et;
			
			// Replace the default expand/collapse icons with
			// the ones obtained from the application resources.
			if ( (expandedIcon != null) && (collapsedIcon != null) )
			{
				// This assumes the tree's look and feel UI is a BasicTreeUI. The icons are
				// replaced only when both have loaded.
				BasicTreeUI treeUI = (BasicTreeUI) et.getUI();
				treeUI.setExpandedIcon(expandedIcon);
				treeUI.setCollapsedIcon(collapsedIcon);
			}
		}
		
		cardPanel = new JPanel();
		cardPanel.setBorder(new EmptyBorder(0,2,0,2));
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		
		for ( i = 0 ; i < cardCount ; i++ )
		{
			JScrollPane sp = new JScrollPane(viewTrees[i]);
			// Each card is named by its view code. showTree looks a card up by tree.getViewMode(),
			// so the two must match.
			cardPanel.add(sp, String.valueOf(this.viewTypes[i]));
		}
		
		// Put the selector components
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		// The selection list exists only when there is a store. elementList and listPanel stay
		// null otherwise, so every method that uses them checks store first.
		if ( store != null )
		{
			add(SwingUtils.createSplitPane(cardPanel, createListPanel(), 1.0), BorderLayout.CENTER);
		}
		else
		{
			add(cardPanel, BorderLayout.CENTER);
		}
		
		// Select the initial view
		pickInitialView(initView, strictFilter);
		
		refreshList();
	}
	
	/**
	 * Builds the views anew around another element type.
	 */
	public void setRootType(ElementType rootType)
	{
		currentElement = rootType;
		// the other views are rebuilt when shown
		currentTree.rebuildModel();
		currentTree.selectRoot();
	}
	
	/**
	 * Replaces the views; null gives the default ones.
	 */
	public void setViews(int viewTypes[ ])
	{
		boolean showAttributes = isShowAttributes();
		removeAll();
		currentTree = null;
		initialize(viewTypes, -1, strictFilter, showAttributes);
		revalidate();
	}
	
	/**
	 * Selects the node of the type in the current view; null clears the selection.
	 */
	public void setSelectedType(ElementType type)
	{
		if ( type != null )
			currentTree.addNodeFor(type, null);
		else
			currentTree.clearSelection();
	}
	
	/**
	 * @return the element type selected in the current view, or null.
	 */
	public ElementType getSelectedType()
	{
		return currentTree.getLeadType();
	}
	
	public void addSelectionListener(ActionListener listener)
	{
		selectionListener = AWTEventMulticaster.add(selectionListener, listener);
	}
	
	/**
	 * Called by the trees when their selection changes.
	 */
	final void fireSelectionChanged()
	{
		if ( selectionListener != null )
			selectionListener.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		// Only the width is clamped, to the range 400 to 500. The height is kept.
		Dimension ps = super.getPreferredSize();
		if ( ps.width < 400 )
			ps.width = 400;
		if ( ps.width > 500 )
			ps.width = 500;
		return ps;
	}

	/**
	 * Creates the top panel with the view selector combo
	 * and the "Show Attributes" check box.
	 */
	private JPanel createViewPanel(boolean showAttributes)
	{
		// Create the combo box
		viewCombo = new JComboBox<>();
		// Combo items follow viewTypes order. The combo index is therefore the index into
		// viewTrees, which actionPerformed relies on.
		for ( int i = 0 ; i < viewTypes.length ; i++ )
			viewCombo.addItem(VIEW_LABELS[viewTypes[i]]);
		viewCombo.addActionListener(this);
		attributesCheckBox = new JCheckBox("Show Attributes",showAttributes);
		attributesCheckBox.addActionListener(this);
		
		JPanel comboPanel = new JPanel(new BorderLayout(8, 0));
		comboPanel.add(new JLabel("View:"), BorderLayout.WEST);
		comboPanel.add(viewCombo, BorderLayout.CENTER);

		JPanel viewPanel = new JPanel(new BorderLayout(16, 0));
		viewPanel.setBorder(new EmptyBorder(4, 3, 5, 0));
		viewPanel.add(comboPanel, BorderLayout.CENTER);
		viewPanel.add(attributesCheckBox, BorderLayout.EAST);
		
		return viewPanel;
	}
	
	/**
	 * Seeks and returns the index of an element type view.
	 */
	private final int indexOfView(int viewType)
	{
		// When the view is not found, index 0 is returned, which is the first view.
		for ( int i = viewTypes.length ; --i >= 0 ; )
			if ( viewTypes[i] == viewType )
				return i;
		return 0;
	}

	/**
	 * @return the full list of view types to be displayed.
	 */
	int[ ] getViewTypes()
	{
		return viewTypes;
	}
	
	/**
	 * Changes to the view with the give view type.
	 */
	void selectView(int viewType)
	{
		int i = indexOfView(viewType);
		viewCombo.setSelectedIndex(i);
		showTree(viewTrees[i]);
	}
	
	/**
	 * Displays a tree in the cards. Also connects
	 * this selector to the new tree.
	 */
	private void showTree(SupertypeTree tree)
	{
		// Repeated calls for the shown tree do nothing, so selecting the combo and showing the
		// tree in sequence causes no second rebuild.
		if ( currentTree == tree )
			return;
		
		// The target tree is rebuilt before the old selection is carried over. A root selection
		// maps to the root, a type to its node, and an attribute to its element type plus the
		// attribute.
		tree.rebuildModel();
		if ( currentTree != null )
		{
			TreePath treePath = currentTree.getSelectionPath();
			if ( treePath != null )
			{
				DocNode node = (DocNode) treePath.getLastPathComponent();
				if ( node instanceof TypeTreeNode )
				{
					TypeTreeNode ttn = (TypeTreeNode) node;
					if ( ttn.isRoot() )
						tree.selectRoot();
					else
						tree.addNodeFor(ttn.getType(), null);
				}
				else
				{
					AttributeNode attrNode = (AttributeNode) node;
					tree.addNodeFor(attrNode.getElementType(), attrNode.getAttribute());
				}
			}
		}
		
		currentTree = tree;
		cardLayout.show(cardPanel, String.valueOf(tree.getViewMode()));
		
		scrollToElement(tree.getLeadType());
		tree.requestFocus();
	}
	
	private void pickInitialView(int initialView, boolean strict)
	{
		int[ ] defaultViewTypes = viewTypes; // Default view order
		int 			viewCount = viewTypes.length;
		
		// Check if the given initial view is among the defined view types.
		// If so, bring it to the front and make it the default view.
		if ( initialView >= 0 )
		{
			int i = ArrayUtil.indexOf(viewTypes, initialView);
			// The views are reordered only when the initial view is present but not already first.
			// For example, {0,1,2,4,5} with initialView 2 becomes {2,0,1,4,5}. A value of -1 or an
			// absent view leaves the order unchanged.
			if ( i > 0 )
			{
				defaultViewTypes = new int[viewCount];
				defaultViewTypes[0] = initialView;
				i = 0;
				for ( int j = 0 ; j < viewCount ; j++ )
				{
					int nextType = viewTypes[j];
					if ( nextType != initialView )
						defaultViewTypes[++i] = nextType;
				}
			}
		}
		
		int theView = defaultViewTypes[0]; // start with the default view
		ElementType theType = null;
		
		// If no element types are selected, just show the default view.
		if ( store == null || store.isEmpty() )
		{
			selectView(theView);
			return;		// we are done for here.
		}
		
		// Find the first view that can show one of the selected element types.
	search:
		for ( Iterator i = store.values().iterator() ; i.hasNext(); )
		{
			ElementType testType = (ElementType) i.next();
			
			for ( int j = 0 ; j < viewCount ; j++ )
			{
				switch ( defaultViewTypes[j] )
				{
				case VIEW_ALL_TYPES:
					theView = VIEW_ALL_TYPES;
					break search;
					
				case VIEW_CHILDREN:
					if ( testType.isWildcard() )
					{
						if ( strict )
						{
							theView = VIEW_CHILDREN;
							break search;
						}
					}
					else if ( currentElement.hasChild(testType) )
					{
						theView = VIEW_CHILDREN;
						break search;
					}
					break;
					
				case VIEW_DESCENDANTS:
					if ( testType.isWildcard() )
					{
						if ( strict )
						{
							theView = VIEW_DESCENDANTS;
							break search;
						}
					}
					else if ( currentElement.isSubtypeOf(testType, true) )
					{
						theView = VIEW_DESCENDANTS;
						break search;
					}
					break;
					
				case VIEW_COMPATIBLE_TYPES:
					if ( testType.isRelatedTo(currentElement) )
					{
						theView = VIEW_COMPATIBLE_TYPES;
						break search;
					}
					break;
				}
			}
		}
		
		// Pick the first element type of the chosen view that is
		// among the selected element types.
		Iterator it;
		// theView is always one of the four views the search can choose. The default case covers
		// VIEW_DESCENDANTS.
		switch ( theView )
		{
		case VIEW_CHILDREN:
			it = currentElement.iterateCandidates(includeInherited, strict);
			break;
			
		case VIEW_COMPATIBLE_TYPES:
			it = currentElement.iterateRelated(strict);
			break;
			
		case VIEW_ALL_TYPES:
			// For DsmTypeImpl, candidates come from the type itself, not from every type in its
			// owner.
			it = currentElement instanceof DsmTypeImpl ?
				currentElement.iterateCandidates(includeInherited, strict) :
				currentElement.getOwner().getTypesSorted(strict);
			break;
			
		default:
			it = currentElement.iterateAllDescendants(includeInherited, strict);
			break;
		}
	picklim:
		for ( ; it.hasNext() ; )
		{
			ElementType next = (ElementType) it.next();
			// The store is keyed by element type index. The first candidate in iteration order
			// that is stored becomes the initial tree selection. If none is stored, the view is
			// shown with nothing added.
			if ( store.contains(next.getIndex()) )
			{
				theType = next;
				break picklim;
			}
		}
		
		selectView(theView);
		if ( theType != null )
			currentTree.addNodeFor(theType, null);
	}
	
	final void setShowAttributes(boolean showAttributes)
	{
		// The tree is rebuilt only on a real change. setSelected does not notify ActionListeners,
		// so syncSelection is not run twice.
		if ( showAttributes != attributesCheckBox.isSelected() )
		{
			attributesCheckBox.setSelected(showAttributes);
			syncSelection();
		}
	}
	
	final boolean isShowAttributes()
	{
		return attributesCheckBox.isSelected();
	}
	
	final void setIncludeInherited(boolean includeInherited)
	{
		if ( includeInherited != this.includeInherited )
		{
			this.includeInherited = includeInherited;
			syncSelection();
		}
	}
	
	final boolean isIncludeInherited()
	{
		return includeInherited;
	}
	
	private void syncSelection()
	{
		ElementType theType = null;
		AttributeEntry theAttribute = null;
		
		// The selection is read before the rebuild, since rebuildModel replaces the nodes. It is
		// then restored by type and attribute, or the root is selected when nothing was chosen.
		TreePath treePath = currentTree.getSelectionPath();
		if ( treePath != null )
		{
			DocNode node = (DocNode) treePath.getLastPathComponent();
			theType = node.getElementType();
			if ( node instanceof AttributeNode )
			{
				AttributeNode theNode = (AttributeNode) node;
				theAttribute = theNode.getAttribute();
			}
		}
		SwingUtils.prepareForDialog(this);
		currentTree.rebuildModel();
		if ( theType != null )
			currentTree.addNodeFor(theType,theAttribute);
		else
			currentTree.selectRoot();
		currentTree.requestFocus();
	}

	/**
	 * Creates the list panel with all components added to it.
	 */
	private JPanel createListPanel()
	{
		elementList = new JList<>();
		SwingUtils.configureList(elementList);
		elementList.setVisibleRowCount(4);
		elementList.addListSelectionListener(this);
		elementList.addMouseListener(this);
		// The Delete key is bound for the whole window. Returning enabled only while the list has
		// focus keeps the key from clearing entries while typing elsewhere.
		elementList.getActionMap().put("Delete",new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				deleteSelected();
			}
			public boolean isEnabled() {
				return elementList.hasFocus();
			}
		});
		elementList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
		
		listPanel = new JPanel(new BorderLayout());
		listBorder = new TitledBorder(new EtchedBorder());
		listPanel.setBorder(new CompoundBorder(listBorder, new EmptyBorder(0, 2, 3, 2)));
		
		JScrollPane sp = new JScrollPane(elementList);
		listPanel.add(sp, BorderLayout.CENTER);
		
		return listPanel;
	}
	
	/**
	 * Refreshes the list of selected element types.
	 */
	private void refreshList()
	{
		if ( store == null )
			return;
		
		listItems.clear();
		for ( Iterator it = store.values().iterator() ; it.hasNext(); )
			listItems.addElement((ElementType) it.next());

		// listItems is a name-sorted copy of the store. Its positions are the list rows used by
		// scrollToElement, deleteSelected and pasteElements.
		Collections.sort( listItems, ElementType.NAME_ORDER );
		elementList.setListData(listItems);
		scrollToElement(currentTree.getLeadType());

		// Update the titled border, now with count
		String theTitle =
			Messages.format(
				"Selected Element Types (%1%)",
				String.valueOf(store.size()));
		listBorder.setTitle(theTitle);
		listPanel.repaint();
	}
	
	/**
	 * The next node to be selected in the tree will be
	 * the one that corresponds to the node that is selected
	 * in the list.
	 */
	private void selectFromList()
	{
		// Deferred until the current event completes. The focus check means only user actions in
		// the list move the tree. Programmatic list changes made from scrollToElement while the
		// tree has focus do not feed back into the tree.
		EventQueue.invokeLater(new Runnable(){
			public void run() {
				if ( elementList.hasFocus() )
				{
					if ( elementList.getSelectedIndex() >= 0 )
					{
						ElementType et = (ElementType) elementList.getSelectedValue();
						
						// addNodeFor returns false when the type is not in that tree. The other
						// trees are then tried in view order, and the first one that succeeds is
						// shown.
						if ( !currentTree.addNodeFor(et, null) )
						{
							// If failed to find the element type in the current
							// tree, then go over all trees.
							for ( int i = 0 ; i < viewTypes.length ; i++ )
							{
								SupertypeTree tree = viewTrees[i];
								if ( tree != currentTree && tree.addNodeFor(et, null) )
								{
									selectView(viewTypes[i]);
									tree.addNodeFor(et, null);
									break;
								}
							}
						}
						// Showing another view gives focus to the tree, so focus is returned to
						// the list.
						elementList.requestFocus();
					}
				}
			}
		});
	}
	
	/**
	 * Selects the given element type in the list of selected element types.
	 * If it is not in the list, clears the list selection.
	 * @param elementType the element type to seek.
	 */
	final void scrollToElement(ElementType elementType)
	{
		if ( store == null )
			return;
		
		if ( elementType != null )
		{
			int index = listItems.indexOf(elementType);
			if ( index >= 0 )
			{
				elementList.setSelectedIndex(index);
				elementList.ensureIndexIsVisible(index);
				return;
			}
		}
		elementList.clearSelection();
	}
	
	/**
	 * Refreshes all trees and the list.
	 */
	final void refreshAll()
	{
		refreshList();
		for ( int i = 0 ; i < viewTrees.length ; i++ )
			viewTrees[i].markDirty();
	}
	
	/**
	 * Called when delete is hit on the list.
	 */
	private void deleteSelected()
	{
		Object obj;
		int index = -1;
		int[ ] selectedIndices = elementList.getSelectedIndices();
		
		// Removal runs backwards, so index ends as the smallest selected row. After the refresh
		// that row is reselected, clamped to the new last row.
		for ( int i = selectedIndices.length ; --i >= 0 ; )
		{
			index = selectedIndices[i];
			obj = elementList.getModel().getElementAt(index);
			store.remove(((ElementType) obj).getIndex());
		}
		
		// index stays -1 when nothing was selected, and then nothing is refreshed.
		if ( index >= 0 )
		{
			refreshAll();
			currentTree.refreshSelection();
			if ( index >= listItems.size() )
				index = listItems.size() - 1;
			elementList.setSelectedIndex(index);
		}
	}
	
	/**
	 * Copies the selected items into the main window's selection state.
	 */
	private void copySelected()
	{
		Object[ ] objArray = elementList.getSelectedValues();
		SelectionState selectionState = context.getSelectionState();
		// Copy replaces the main window's selection state rather than adding to it.
		selectionState.reset();
		selectionState.setContext(context);
		for ( int i = 0 ; i < objArray.length ; i++ )
			selectionState.add((ElementType) objArray[i]);
	}
	
	/**
	 * Adds the acceptable items of the main window's selection state
	 * to the current set of element types.
	 */
	private void pasteElements()
	{
		Vector<ElementType> pastedList = new Vector<>();
		Vector v = context.getSelectionState().filter(this);

		int size = v.size();
		for ( int i = 0 ; i < size; i++ )
		{
			ElementType pastedElement = (ElementType) v.get(i);
			// put is keyed by type index, so pasting a type that is already stored replaces it
			// rather than duplicating it.
			store.put(pastedElement.getIndex(), pastedElement);
			pastedList.add(pastedElement);
		}
		
		if ( !pastedList.isEmpty() )
		{
			refreshAll();
			
			size = pastedList.size();
			int[ ] selectedIndices = new int[size];
			// Rows are looked up after refreshAll has rebuilt and re-sorted listItems, so they
			// match the rows now shown.
			for ( int i = size ; --i >= 0 ; )
				selectedIndices[i] = listItems.indexOf(pastedList.get(i));
			elementList.setSelectedIndices(selectedIndices);
			currentTree.refreshSelection();
		}
	}
	
	/**
	 * Tells whether a clipboard object is acceptable for this
	 * document. Returns if the object is an element type
	 * defined in this document. 
	 * 
	 * @param pasteObject the object to check.
	 * @return true if object is acceptable.
	 */
	public boolean accepts(Object pasteObject)
	{
		if ( !(pasteObject instanceof ElementType) )
			return false;
		ElementType et = (ElementType) pasteObject;
		// Ownership is compared by identity with the window's type model. Wildcards are refused
		// unless filtering is strict.
		if ( et.getOwner() != context.getTypeRegistry() )
			return false;
		if ( !strictFilter && et.isWildcard() )
			return false;
		return true;
	}
	
	/**
	 * Handles list selections.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		selectFromList();
	}
		
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent me)
	{
		// A right click first selects the row under the pointer, so the popup acts on that row.
		if ( SwingUtilities.isRightMouseButton(me) || me.isPopupTrigger() )
		{
			int index = elementList.locationToIndex(me.getPoint());
			if ( index >= 0 )
				if ( index != elementList.getSelectedIndex() )
				{
					elementList.requestFocus();
					elementList.setSelectedIndex(index);
					// Update the tree
					selectFromList();
				}
			
			elementList.requestFocus();
		}
		
		if ( me.isPopupTrigger() )
		{
			JPopupMenu popupMenu = createPopupMenu();
			int x = me.getX();
			int y = me.getY();
			SwingUtils.showPopup(popupMenu, elementList, x, y);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent me)
	{
		// Popups are checked on both press and release because platforms differ on which event
		// reports isPopupTrigger.
		if ( me.isPopupTrigger() )
		{
			JPopupMenu popupMenu = createPopupMenu();
			int x = me.getX();
			int y = me.getY();
			SwingUtils.showPopup(popupMenu, elementList, x, y);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent me)
	{
		if ( SwingUtilities.isLeftMouseButton(me) )
			if ( me.getClickCount() > 1 )
				selectFromList();
	}
	
	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}
	
	

	/**
	 * @return application resource loader.
	 */
	final ResourceLoader getResourceLoader()
	{
		return context.getResourceLoader();
	}
	
	/**
	 * @return the element type the views are built around.
	 */
	final ElementType getCurrentElement()
	{
		return currentElement;
	}
	
	/**
	 * @return the selected element types.
	 */
	final StateStore getSelection()
	{
		return store;
	}
	
	/**
	 * @return a popup menu that is related to the selection list.
	 */
	private JPopupMenu createPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		
		int selectedIndices[ ] = elementList.getSelectedIndices();
		int selectedCount = selectedIndices.length;
		JMenuItem mi;
		
		mi = new JMenuItem("Clear");
			popupMenu.add(mi);
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			mi.setActionCommand("Delete");
			mi.addActionListener(this);
			mi.setEnabled(selectedCount > 0);
		
		mi = new JMenuItem("Clear All");
			popupMenu.add(mi);
			mi.setActionCommand("Delete All");
			mi.addActionListener(this);
			mi.setEnabled(!store.isEmpty());
		popupMenu.addSeparator();
		
		mi = new JMenuItem("Copy");
			popupMenu.add(mi);
			mi.setActionCommand("Copy");
			mi.addActionListener(this);
			mi.setEnabled(selectedCount > 0);
		mi = new JMenuItem("Paste");
			popupMenu.add(mi);
			mi.setActionCommand("Paste");
			mi.addActionListener(this);
			mi.setEnabled(context.getSelectionState().anyMatch(this));

		return popupMenu;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand;
		Object source = e.getSource();
		
		int i;
		
		if ( source == viewCombo )
		{
			i = viewCombo.getSelectedIndex();
			showTree(viewTrees[i]);
			return;
		}

		if ( source == attributesCheckBox )
		{
			// Rebuild the current tree, keeping its selection
			syncSelection();
			return;
		}
		
		// It is a popup menu item.
		actionCommand = e.getActionCommand();
		
		if ( actionCommand.equals("Delete") )
		{
			deleteSelected();
			return;
		}
		else if ( actionCommand.equals("Delete All") )
		{
			store.clear();
			refreshAll();
			currentTree.requestFocus();
			currentTree.refreshSelection();
			return;
		}
		else if ( actionCommand.equals("Copy") )
		{
			copySelected();
			return;
		}
		else if ( actionCommand.equals("Paste") )
		{
			pasteElements();
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		((JViewport) e.getSource()).repaint();
	}
}
