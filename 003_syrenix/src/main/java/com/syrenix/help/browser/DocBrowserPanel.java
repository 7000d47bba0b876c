/*
 * Builds a two-pane help browser: a lazily expanded tree of documentation nodes on the left, and
 * on the right either an HTML pane with the selected node's description or a component that node
 * supplies. The constructor assembles the tree once from the object model, the DSM classes and
 * element types, the template's parameters and the stock sections. The parameter and stock-section
 * branches can later be rebuilt in place, and non-empty rebuilds are repeated on linkedPanel.
 * Selection drives the right pane and the insert button of the enclosing dialog. A right-click
 * popup offers each text a bound node can insert and closes the dialog with a result. Child nodes
 * read shared state such as classes and treeModel back from this panel.
 */
package com.syrenix.help.browser;

import com.syrenix.category.ClassInfo;
import com.syrenix.category.MethodInfo;
import com.syrenix.category.DocModel;
import com.syrenix.category.AnnotationInfo;
import com.syrenix.category.Category;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.util.HtmlResources;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ResourceLoader;
import com.syrenix.element.ParamList;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateParameter;
import com.syrenix.data.UnionElementType;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.ButtonBorder;
import com.syrenix.gui.components.TooltipTree;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for popup menu actions, tree selection and pending expansion, so the
 * handlers below all read and write the same selectedNode and selectedMenuIndex.
 */
public class DocBrowserPanel extends JPanel 
	implements 
		ActionListener, 
		TreeSelectionListener, 
		TreeWillExpandListener
{
	private static final String GOM_DOC_PATH = "/com/syrenix/resources/doc/gom/doc.htm";
	private static final String FUNCTIONS_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_functions.htm";
	private static final String FUNCTIONS_BY_CATEGORY_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_functions_by_category.htm";
	private static final String ALL_FUNCTIONS_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_all_functions.htm";
	private static final String TEMPLATE_PARAMETERS_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_template_parameters.htm";
	private static final String STOCK_SECTIONS_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_stock_sections.htm";
	private static final String ELEMENT_TYPES_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_element_types.htm";
	private static final String ALL_ELEMENT_TYPES_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_all_element_types.htm";
	private static final String ELEMENT_TYPE_HIERARCHY_DOC_PATH = "/com/syrenix/resources/doc/refs/ea_element_type_hierarchy.htm";
	private static final String ABSTRACT_ELEMENT_TYPE_DOC_PATH = "/com/syrenix/resources/doc/refs/abstract_et.htm";
	/**
	 * Marker entry in a help-path array: buildHelpHtml recognises it by reference and inserts the
	 * DSM type's info HTML there instead of loading a resource.
	 */
	private static final String DSM_TYPE_INFO_KEY = "dsm_type_info";
	/**
	 * Second panel that receives the same template-parameter and stock-section refreshes made
	 * here; null when there is none.
	 */
	DocBrowserPanel linkedPanel = null;
	AppContext context;
	private ElementType elementType;
	ResourceLoader resources;
	DocModel objectModel;
	/**
	 * DSM classes passed to every object-model query, so the GOM, function and object-type
	 * branches follow the current DSM.
	 */
	Class[] classes;
	Category functionGroups;
	private JSplitPane splitPane;
	/**
	 * Share of the split pane given to the tree; saveDividerRatio updates it and setElementType
	 * reapplies it as the resize weight.
	 */
	private double dividerRatio = 0.39;
	TooltipTree tree;
	DefaultTreeModel treeModel = null;
	private AttributeNode2 root;
	private AttributeNode2 templateParametersNode;
	private AttributeNode2 stockSectionsNode;
	private AttributeNode2 elementTypesNode;
	private AttributeNode2 allElementTypesNode;
	private AttributeNode2 elementTypeHierarchyNode;
	/**
	 * Node behind the right pane and the popup; set by valueChanged and read by the label and
	 * editing helpers, which expect it to be non-null when a menu item fires.
	 */
	private AttributeNode2 selectedNode = null;
	/**
	 * Also used as the action command of the source menu items, so actionPerformed can tell them
	 * from the highlight toggle by reference.
	 */
	private static final String MENU_ITEM_FORMAT = "%1%:  %2%";
	private static final String INDEX_KEY = "index";
	/**
	 * Word shown before each source in the popup items; setElementType resets it to "Select".
	 */
	private String actionVerb = null;
	/**
	 * Position, in the list collectSources fills, of the source last chosen from the popup; reset
	 * to 0 on each selection change.
	 */
	private int selectedMenuIndex = 0;
	private static final String HIGHLIGHT_INHERITED_LABEL = 
		"Highlight inherited attributes & children";
	/**
	 * Static, so one toggle from any panel's popup changes the flag for every instance.
	 */
	static boolean highlightInherited = true;	
	private JEditorPane htmlPane;
	private JScrollPane htmlScrollPane;

	/**
	 * The tree is built before the split pane exists, and treeModel is still null while the
	 * parameter and stock-section branches are first filled, so those first refreshes attach nodes
	 * without firing model events.
	 */
	public DocBrowserPanel(AppContext _context, ElementType elementType) {
		super(new BorderLayout());
		context = _context;
		this.elementType = elementType;
		resources = context.getResourceLoader();
		objectModel = (DocModel)context.getObjectModel();
		classes = context.getDsm().getClasses();

		setBorder(new CompoundBorder(SwingUtils.createPanelBorder(), new EmptyBorder(2,2,2,2)));
		// buildTree also stores the tree in the field; this local only feeds the scroll pane.
		JTree tree = buildTree(elementType);
		JScrollPane treeScrollPane = new JScrollPane(tree);
		htmlScrollPane = new JScrollPane(createHtmlPane(getBackground()));
		htmlScrollPane.setBorder(new ButtonBorder());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, htmlScrollPane);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setBorder(null);
		SwingUtils.initSplitPane(splitPane, dividerRatio, 0.0);
	}
	
	/**
	 * Marks the nodes that match the new element type as current without rebuilding the tree, and
	 * resets the popup verb to "Select" on every call.
	 */
	void setElementType(ElementType elementType) {
		splitPane.setResizeWeight(dividerRatio);
		if (this.elementType != elementType) {
			this.elementType = elementType;
			updateElementTypeNodes(elementType);
		}
		actionVerb = "Select";
	}

	void setActionVerb(String verb) {
		actionVerb = verb;
	}

	/**
	 * Stores the divider position as a fraction of the width the two panes share. Example: width
	 * 808, divider size 8, location 300 gives 300 / 800 = 0.375. A zero width before layout, or a
	 * ratio of 0 or 1 when a pane is collapsed, keeps the old value.
	 */
	void saveDividerRatio() {
		double totalWidth = splitPane.getWidth() - splitPane.getDividerSize();
		if (totalWidth > 0) {
			double ratio = splitPane.getDividerLocation() / totalWidth;
			if (ratio > 0 && ratio < 1) {
				dividerRatio = ratio;
			}
		}
	}
	
	/**
	 * Root children are added in a fixed order that the later insert indices rely on: GOM at 0,
	 * functions at 1, the optional template-parameter and stock-section branches at 2 and 3, then
	 * element types and the three builder and editor nodes.
	 */
	private JTree buildTree(ElementType elementType) {
		root = new AttributeNode2(this);	   
		buildGomNodes();
		buildFunctionNodes();
		buildTemplateParametersNode();
		buildStockSectionsNode();
		buildElementTypeNodes(elementType);
		root.add(new AttributeNode2(
			this, 
			"Location Path Builder", 
			new LocationStepsPanel(this)
		));
		root.add(new AttributeNode2(
			this, 
			"Location Rule Builder", 
			new LocationRuleEditor(this)
		));
		root.add(new AttributeNode2(
			this, "Subexpression Editor", new SubExpressionEditorNode(this)));
		treeModel = new DefaultTreeModel(root);
		tree = new TooltipTree(treeModel);

		// Both icons must load before either replaces the look-and-feel default, so the tree never
		// mixes custom and default handles.
		Icon topPlus = resources.getIcon("com/syrenix/icons/expanded.gif");
		Icon topMinus = resources.getIcon("com/syrenix/icons/collapsed.gif");
		if (topPlus != null && topMinus != null) {
			BasicTreeUI treeUI = (BasicTreeUI)tree.getUI();
			treeUI.setExpandedIcon(topPlus);
			treeUI.setCollapsedIcon(topMinus);
		}
		tree.putClientProperty("JTree.lineStyle", "None");
		// The root only groups the branches, so it is hidden and each top-level branch gets its
		// own handle.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// A click count of 100 keeps ordinary double-clicks from toggling expansion, leaving that
		// to the handles.
		tree.setToggleClickCount(100);
		tree.setCellRenderer(new ExpressionTreeRenderer(this));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addTreeWillExpandListener(this);
		// A right press first selects the row under the pointer, so the popup and the later menu
		// action refer to the clicked node; the popup opens on press or release, whichever the
		// platform reports as the trigger.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						tree.setSelectionPath(path);
					}				
				}
				if (e.isPopupTrigger()) {
					showPopupMenu(e.getX(), e.getY());
				}				
			}			
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopupMenu(e.getX(), e.getY());
				}
			}				
		});
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Escape ends the owning dialog with a false result; the window is cast to
				// BaseDialog.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					BaseDialog dialog = (BaseDialog)SwingUtils.getWindow(DocBrowserPanel.this);
					dialog.setResult(false);
				}
			}
		});
		tree.setTooltipsEnabled(true);
		return tree;
	}

	/**
	 * Bound nodes get one item per source from collectSources, with null entries turned into
	 * separators so item positions keep matching the source indices stored on each item. The
	 * element-type branches and nodes of kind 8 or 9 also get the highlight checkbox, after a
	 * separator when items precede it.
	 */
	private void showPopupMenu(int x, int y) {
		TreePath path = tree.getPathForLocation(x, y);
		if (path != null) {
			JPopupMenu popup = null;
			AttributeNode2 node = (AttributeNode2)path.getLastPathComponent();
			final int kind = node.getKind();
			if (node.isBound()) {
				popup = new JPopupMenu();
				Vector sources = new Vector();
				node.collectSources(sources);
				for (int i = 0; i < sources.size(); ++i) {
					String source = (String)sources.get(i);
					if (source != null) {
						JMenuItem item = new JMenuItem(Messages.format(
							MENU_ITEM_FORMAT, 
							actionVerb, 
							source
						));		
						item.setActionCommand(MENU_ITEM_FORMAT);
						// actionPerformed reads this index back to pick the same entry from a
						// fresh collectSources call.
						item.putClientProperty(INDEX_KEY, ArrayUtil.toInteger(i));
						item.addActionListener(this);
						popup.add(item);
					}
					else {
						popup.addSeparator();
					}
				}
			}
			if (!(node == elementTypesNode
				|| node == allElementTypesNode
				|| node == elementTypeHierarchyNode
				|| kind == 8 
				|| kind == 9)) {
				//do nothing
			}
			else {
				if (popup == null) {
					popup = new JPopupMenu();
				}
				else {
					popup.addSeparator();
				}
				JMenuItem item = new JCheckBoxMenuItem(
					HIGHLIGHT_INHERITED_LABEL, 
					highlightInherited
				);
				popup.add(item);
				item.setActionCommand(HIGHLIGHT_INHERITED_LABEL);
				item.addActionListener(this);
			}
			SwingUtils.showPopup(popup, tree, x, y);
		}
	}
	
	/**
	 * Groups consecutive applicable methods with the same name into one node: several become an
	 * OverloadNode, a single one a MethodParamNode. Only adjacent equal names merge, so overloads
	 * must arrive together in the enumeration. Example: applicable names f, f, g give an
	 * OverloadNode for the two f and a MethodParamNode for g; with no applicable methods nothing
	 * is added.
	 */
	void addMatchingNodes(
		AttributeNode2 parentNode, 
		Enumeration methods, 
		int sectionType, 
		int treeMode)
	{
		Vector matchedMethods = new Vector();
		String matchedName = null;
		while (methods.hasMoreElements()) {
			MethodInfo method = (MethodInfo)methods.nextElement();
			if (method.isApplicable(sectionType, treeMode)) {
				String name = method.getName();
				if (matchedName != null 
					&& !matchedName.equals(name))
				{
					// Flushes the finished group before the new name starts; addGroupNode empties
					// the vector for reuse.
					addGroupNode(parentNode, matchedMethods, sectionType, treeMode);
				}
				matchedName = name;
				matchedMethods.add(method);
			}
		}
		// Flushes the last group, which the loop never closes.
		addGroupNode(parentNode, matchedMethods, sectionType, treeMode);
		return;
	}
	
	/**
	 * Clears the vector whatever its size, so the caller can keep collecting into it.
	 */
	private void addGroupNode(
		AttributeNode2 parentNode, 
		Vector matchedMethods, 
		int sectionType, 
		int treeMode)
	{
		int count = matchedMethods.size();
		if (count > 0) {
			if (count > 1) {
				MethodInfo[] methods = 
					(MethodInfo[])matchedMethods.toArray(new MethodInfo[count]);
				parentNode.add(new OverloadNode(this, methods, sectionType, treeMode));
			}
			else {
				parentNode.add(new MethodParamNode(
					this, 
					(MethodInfo)matchedMethods.firstElement(), 
					sectionType, 
					treeMode
				));
			}
		}
		matchedMethods.clear();
		return;
	}
	
	private void buildFunctionNodes() {
		AttributeNode2 functionsNode = new AttributeNode2(
			this, 
			"Functions", 
			FUNCTIONS_DOC_PATH
		);
		AttributeNode2 byCategoryNode = new AttributeNode2(
			this, 
			"By Category", 
			FUNCTIONS_BY_CATEGORY_DOC_PATH
		);
		// The category tree and the flat list below are both queried with section type 0 and tree
		// mode 1; each top-level category becomes a CategoryNode.
		functionGroups = 
			objectModel.getFunctionCategories(classes, 0, 1);
		Enumeration groups = functionGroups.getChildren();
		while (groups.hasMoreElements()) {
			Category category = (Category)groups.nextElement();
			byCategoryNode.add(new CategoryNode(this, category, 0, 1));
		}
		functionsNode.add(byCategoryNode);
		AttributeNode2 allFunctionsNode = new AttributeNode2(
			this, 
			"All Functions", 
			ALL_FUNCTIONS_DOC_PATH
		);
		addMatchingNodes(allFunctionsNode, objectModel.getFunctions(classes), 0, 1);
		functionsNode.add(allFunctionsNode);
		root.add(functionsNode);
		return;
	}
	
	/**
	 * Object types come first, then one GomClassNode per top-level class; each GomClassNode fills
	 * its own children only when expanded.
	 */
	private void buildGomNodes() {
		AttributeNode2 gomNode = new AttributeNode2(
			this, 
			"Generator Object Model", 
			GOM_DOC_PATH
		);	   
		addObjectTypeNodes(gomNode);
		Enumeration topLevelClasses = 
			objectModel.getNestedClasses(GOMContext.CLASS, classes, false);
		while (topLevelClasses.hasMoreElements()) {
			ClassInfo classInfo = (ClassInfo)topLevelClasses.nextElement();
			gomNode.add(new GomClassNode(this, classInfo));
		}
		root.add(gomNode);
		return;
	}
	
	private void addObjectTypeNodes(AttributeNode2 parentNode) {
		AttributeNode2 objectTypeNode = new AttributeNode2(this, "Object Types");
		Enumeration objectTypes = objectModel.getObjectTypes(classes);
		while (objectTypes.hasMoreElements()) {
			AnnotationInfo objectType = (AnnotationInfo)objectTypes.nextElement();
			objectTypeNode.add(new ClassNode(this, objectType));
		}
		// An empty Object Types group is left out of the tree.
		if (objectTypeNode.getChildCount() > 0) {
			parentNode.add(objectTypeNode);
		}
		return;
	}
	
	/**
	 * Only creates the node; refreshTemplateParameters decides whether it is attached to root.
	 */
	private void buildTemplateParametersNode() {
		templateParametersNode = new AttributeNode2(
			this, 
			"Template Parameters", 
			TEMPLATE_PARAMETERS_DOC_PATH
		);
		refreshTemplateParameters();
		return;
	}
	   
	/**
	 * Rebuilds the Template Parameters branch from the template's current list. With no parameters
	 * the branch is detached; otherwise its children are rebuilt and, if it had none before, it is
	 * inserted at root index 2, just after the functions branch. Model events fire only once
	 * treeModel exists, so the same method serves the first build and later refreshes.
	 */
	public void refreshTemplateParameters() {
		ParamList parameterList = 
			(ParamList)context.getTemplate().getParameterList();
		// A nonzero child count is taken to mean the branch is already attached to root.
		int childCount = templateParametersNode.getChildCount();
		if (parameterList.getCount() == 0) {
			if (childCount != 0) {
				templateParametersNode.removeAllChildren();
				templateParametersNode.removeFromParent();
				if (treeModel != null) {
				treeModel.nodeStructureChanged(root);	
				}
			}
			return;
		}	
		templateParametersNode.removeAllChildren();
		Vector parameters = parameterList.toVector();
		int paramCount = parameters.size();
		// openParameters is the stack of ancestors on the current path, and indexNodes[d] is the
		// tree node at depth d, with depth 0 the branch itself. Each outer pass opens at most
		// paramCount ancestors, so paramCount + 1 slots suffice.
		Vector openParameters = new Vector(paramCount);
		AttributeNode2[] indexNodes = new AttributeNode2[paramCount + 1];
		indexNodes[0] = templateParametersNode;
		// each parameter is nested under the parameters whose names are its dotted prefixes
		for (Enumeration paramEnum = parameterList.elements();
			 paramEnum.hasMoreElements(); )
		{
			TemplateParameter param = 
				(TemplateParameter)paramEnum.nextElement();
			String paramName = param.getNameText();
			int paramLength = paramName.length();
			int index = 0;
			for (int i = 0; i < paramCount; ++i) {
				TemplateParameter prefixCandidate = 
					(TemplateParameter)parameters.get(i);
				String prefix = prefixCandidate.getNameText();
				int prefixLength = prefix.length();
				// A match is the whole name or a prefix that ends just before a dot, so "a" is an
				// ancestor of "a.b" but "ab" is not one of "abc". Every parameter also matches
				// itself.
				if (paramName.startsWith(prefix)) {
					if (paramLength == prefixLength 
						|| paramName.charAt(prefixLength) == '.') 
					{
						int openIndex = 
							openParameters.indexOf(prefixCandidate);
						// An ancestor not yet open is pushed after the stack is cut back to the
						// current depth, and gets a node under the deepest open node; one already
						// open only sets the depth just below itself. Example: for "a.b" after
						// "a", "a" is open at position 0 so depth becomes 1, then "a.b" itself is
						// opened under a's node at depth 2.
						if (openIndex < 0) {
							openParameters.setSize(index);
							openParameters.add(prefixCandidate);
							AttributeNode2 paramNode = 
								new MemberNode(this, prefixCandidate);
							indexNodes[index].add(paramNode);
							indexNodes[++index] = paramNode;
						}
						else {
							index = openIndex + 1;
						}
					}
				}
			}
			// Drops ancestors deeper than this parameter so the next one starts from a correct
			// stack. With list order a, a.b: a gets a node with a MemberNode for a beneath it, and
			// a.b gets a node under a's node with its own MemberNode beneath; a hidden parameter
			// keeps only the node opened when it matched as a prefix.
			openParameters.setSize(index);
			if (!param.isHidden()) {
				AttributeNode2 paramNode = new MemberNode(this, param);
				indexNodes[index].add(paramNode);
			}
		}
		// childCount still holds the count from before the rebuild, so 0 here means the branch was
		// not attached.
		if (childCount == 0) {
			root.insert(templateParametersNode, 2);
			if (treeModel != null) {
				treeModel.nodeStructureChanged(root);
			}
		}
		else {
			if (treeModel != null) {
				treeModel.nodeStructureChanged(templateParametersNode);
			}
		}
		// Only reached when parameters exist; an empty list returns above without refreshing
		// linkedPanel.
		if (linkedPanel != null) {
			linkedPanel.refreshTemplateParameters();
		}
		return;
	}
	
	private void buildStockSectionsNode() {
		stockSectionsNode = new AttributeNode2(
			this, 
			"Stock-Sections", 
			STOCK_SECTIONS_DOC_PATH
		);
		refreshStockSections();
		return;
	}
	
	/**
	 * Same scheme as refreshTemplateParameters: detach when the root iterator has no stock
	 * sections, otherwise rebuild one StockSectionNode per section and attach at index 2, or at 3
	 * when the template-parameter branch has children and so holds index 2.
	 */
	public void refreshStockSections() {
		StockSectionList rootIterator = 
			context.getRootIterator();
		int childCount = stockSectionsNode.getChildCount();
		int count = rootIterator.getStockSectionCount();
		if (count == 0) {
			if (childCount != 0) {
				stockSectionsNode.removeAllChildren();
				stockSectionsNode.removeFromParent();
				if (treeModel != null) {
					treeModel.nodeStructureChanged(root);
				}
			}
			return;
		}
		stockSectionsNode.removeAllChildren();
		Vector inventory = rootIterator.getStockSections();
		// Only the first getStockSectionCount entries of the vector are used.
		for (int i = 0; i < count; ++i) {
			Section stockSection = 
				(Section)inventory.get(i);
			stockSectionsNode.add(new StockSectionNode(this, stockSection));
		}
		if (childCount == 0) {
			int index = 
				templateParametersNode.getChildCount() == 0 ? 2 : 3;
			root.insert(stockSectionsNode, index);
			if (treeModel != null) {
				treeModel.nodeStructureChanged(root);
			}
		}
		else {
			if (treeModel != null) {
				treeModel.nodeStructureChanged(stockSectionsNode);
			}
		}
		if (linkedPanel != null) {
			linkedPanel.refreshStockSections();		   
		}
		return;
	}
	
	/**
	 * Builds two views of the DSM's element types under Element Types. All Element Types holds
	 * every type; Element Type Hierarchy holds only wildcards and types that are neither
	 * referenced, flagged nor abstract. A node is marked current when it is the given type or, for
	 * a union, one of its members. Each list is sorted through the nodes' own ordering.
	 */
	private void buildElementTypeNodes(ElementType elementType) {
		elementTypesNode = new AttributeNode2(
			this, 
			"Element Types", 
			new String[] { ELEMENT_TYPES_DOC_PATH, DSM_TYPE_INFO_KEY }
		);	   
		Vector nodeVector = new Vector();
		ElementType[] types = context.getDsm().getElementTypes();
		int count = types.length;	   
		allElementTypesNode = new AttributeNode2(
			this, 
			"All Element Types", 
			new String[] { ALL_ELEMENT_TYPES_DOC_PATH, DSM_TYPE_INFO_KEY }
		);
		if (elementType instanceof UnionElementType) {
			UnionElementType compositeType = 
				(UnionElementType)elementType;
			for (int i = 0; i < count; ++i) {
				ElementType type = types[i];
				nodeVector.add(new ElementTypeNode(
					this, type, true, compositeType.containsMember(type)
				));
			}
		}
		else {
			for (int i = 0; i < count; ++i) {
				ElementType type = types[i];
				nodeVector.add(new ElementTypeNode(
					this, type, true, type == elementType));
			}
		}
		Collections.sort(nodeVector);
		for (Enumeration typeNodes = nodeVector.elements();
			 typeNodes.hasMoreElements(); )
		{
			allElementTypesNode.add((ElementTypeNode)typeNodes.nextElement());
		}
		elementTypesNode.add(allElementTypesNode);

		elementTypeHierarchyNode = new AttributeNode2(
			this,
			"Element Type Hierarchy", 
			new String[] {
				ELEMENT_TYPE_HIERARCHY_DOC_PATH,
				DSM_TYPE_INFO_KEY, 
				ABSTRACT_ELEMENT_TYPE_DOC_PATH
			}
		);
		nodeVector.clear();
		if (elementType instanceof UnionElementType) {
			UnionElementType compositeType =
				(UnionElementType)elementType;
			for (int i = 0; i < count; ++i) {
				ElementType type = types[i];
				if (type.isWildcard() ||
					!(type.isReferenced()
					|| type.isFlagged()
					|| type.isAbstract()))
				{
					nodeVector.add(new ElementTypeNode(
						this, type, false, compositeType.containsMember(type)
					));
				}
			}
		}
		else {
			for (int i = 0; i < count; ++i) {
				ElementType type = types[i];
				if (type.isWildcard()
					|| !(type.isReferenced()
					|| type.isFlagged()
					|| type.isAbstract()))
				{
					nodeVector.add(new ElementTypeNode(
						this, type, false, type == elementType
					));
				}
			}
		}
		Collections.sort(nodeVector);
		for (Enumeration typeNodes = nodeVector.elements();
			 typeNodes.hasMoreElements(); )
		{
			elementTypeHierarchyNode.add((ElementTypeNode)typeNodes.nextElement());
		}
		elementTypesNode.add(elementTypeHierarchyNode);
		root.add(elementTypesNode); 
		return;
	}
	
	/**
	 * Re-marks the existing nodes in both lists instead of rebuilding them; for a union this uses
	 * includes, whereas the initial build used containsMember.
	 */
	private void updateElementTypeNodes(ElementType elementType) {
		if (elementType instanceof UnionElementType) {
			UnionElementType compositeType =
				(UnionElementType)elementType;
			for (Enumeration nodes = allElementTypesNode.children();
				nodes.hasMoreElements(); )
			{
				ElementTypeNode node = (ElementTypeNode)nodes.nextElement();
				node.setCurrent(compositeType.includes(node.getElementType()));
			}
			for (Enumeration nodes = elementTypeHierarchyNode.children();
				nodes.hasMoreElements(); )
			{
				ElementTypeNode node = (ElementTypeNode)nodes.nextElement();
				node.setCurrent(compositeType.includes(node.getElementType()));
			}
		}
		else {
			for (Enumeration nodes = allElementTypesNode.children();
				nodes.hasMoreElements(); )
			{
				ElementTypeNode node = (ElementTypeNode)nodes.nextElement();
				node.setCurrent(node.getElementType() == elementType);
			}
			for (Enumeration nodes = elementTypeHierarchyNode.children();
				nodes.hasMoreElements(); )
			{
				ElementTypeNode node = (ElementTypeNode)nodes.nextElement();
				node.setCurrent(node.getElementType() == elementType);
			}
		}
		return;
	}
	
	/**
	 * Commands are compared by reference, which holds because each menu item was given the very
	 * constant it is compared with.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command == MENU_ITEM_FORMAT) {
			// A source is committed only when the selected node has no panel or its panel reports
			// isAutoFit; otherwise the click does nothing.
			if (canEditSelected()) {
				JMenuItem item = (JMenuItem)event.getSource();
				selectedMenuIndex = (Integer)item.getClientProperty(INDEX_KEY);
				// getSelectedLabel uses the index just stored, so it has to be set first.
				SwingUtils.setResultText(getSelectedLabel());
				BaseDialog dialog = (BaseDialog)SwingUtils.getWindow(this);
				dialog.setResult(true);
			}
			return;
		}
		// Because the flag is static, the repaint covers this tree and the assistant tree of every
		// ExpressionAssistantDialog among the window's owners.
		if (command == HIGHLIGHT_INHERITED_LABEL) {
			highlightInherited = !highlightInherited;
			tree.repaint();
			Window ancestor = SwingUtils.getWindow(this);
			// Starts from this panel's window and walks up the owner chain until it ends.
			while ((ancestor = ancestor.getOwner()) != null) {
				if (ancestor instanceof ExpressionAssistantDialog) {
					ExpressionAssistantDialog eAux = (ExpressionAssistantDialog)ancestor;
					eAux.assistant.tree.repaint();
				}
			}
			return;
		}
	}

	/**
	 * Resets the chosen source to the first one, updates the dialog's insert button, and shows
	 * either the node's own component or the HTML pane on the right. Swapping the right component
	 * can move the divider, so its location is saved and restored. The HTML is refreshed whenever
	 * the HTML pane ends up showing, including when the selection is cleared.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			selectedNode = (AttributeNode2)path.getLastPathComponent();
			selectedMenuIndex = 0;
			refreshTitle();
			JComponent source = selectedNode.getSource();
			if (source == null) {
				source = htmlScrollPane;
			}
			if (splitPane.getRightComponent() != source) {
				int dividerX = splitPane.getDividerLocation();
				splitPane.setRightComponent(source);
				splitPane.setDividerLocation(dividerX);
				validate();
				repaint();
			}
		}
		else {
			selectedNode = null;
		}
		if (splitPane.getRightComponent() == htmlScrollPane) {
			updateHtml();
		}
	}

	/**
	 * Children are created lazily: the node fills itself just before Swing expands it.
	 */
	public void treeWillExpand(TreeExpansionEvent e) {
		AttributeNode2 node = (AttributeNode2)e.getPath().getLastPathComponent();
		node.expand();
		return;
	}
	
	/**
	 * Collapsing is never vetoed.
	 */
	public void treeWillCollapse(TreeExpansionEvent e) 
		throws ExpandVetoException
	{		
	}
	
	/**
	 * Returns the child index at each level from the root down, root excluded. Example: the second
	 * child of the first root child gives [0, 1]; no selection gives an empty array.
	 */
	public int[] getSelectedPathIndices() {
		if (selectedNode != null) {
			TreeNode[] path = selectedNode.getPath();
			int[] selectionPath = new int[path.length - 1];
			for (int i = 1; i < path.length; ++i) {
				selectionPath[i - 1] = path[i - 1].getIndex(path[i]);
			}
			return selectionPath;
		}
		else {
			return new int[0];
		}
	}
	
	/**
	 * Replays indices from getSelectedPathIndices. Each node is expanded first so its lazy
	 * children exist; if getChildAt throws ArrayIndexOutOfBoundsException for an index, the walk
	 * stops and the last node reached is selected. Selecting it fires valueChanged, which sets the
	 * selectedNode field that this local shadows.
	 */
	public void selectPathIndices(int[] path) {
		if (path != null && path.length > 0) {
			AttributeNode2 selectedNode = 
				(AttributeNode2)treeModel.getRoot();
			for (int i = 0; i < path.length; ++i) {
				try {
					selectedNode.expand();
					selectedNode = 
						(AttributeNode2)selectedNode.getChildAt(path[i]);
				}
				catch (ArrayIndexOutOfBoundsException e) {
					break;
				}
			}
			TreePath selectedPath = new TreePath(selectedNode.getPath());
			tree.makeVisible(selectedPath);
			tree.setSelectionPath(selectedPath);
			SwingUtils.scrollToPath(tree, selectedPath);
		}
		return;
	}
	
	/**
	 * Read-only HTML view in the panel's background colour; created once and reused for every
	 * description.
	 */
	private JComponent createHtmlPane(Color background) {
		htmlPane = new JEditorPane();
		htmlPane.setContentType("text/html");
		htmlPane.setEditable(false);
		htmlPane.setBackground(background);
		htmlPane.setMargin(new Insets(4, 4, 4, 4));
		return htmlPane;
	}
	
	/**
	 * Deferred to the event queue, and selectedNode is read when the task runs, so rapid selection
	 * changes show only the latest node; no selection shows an empty page.
	 */
	private void updateHtml() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {			
				String html = 
					selectedNode != null ? selectedNode.getDescription() : Messages.EMPTY;
				SwingUtils.setHtml(htmlPane, html);
			}
		});
		return;
	}
	
	/**
	 * Concatenates help fragments in array order. The DSM_TYPE_INFO_KEY entry, matched by
	 * reference, adds a titled block with the DSM type's info HTML, preceded by <p> unless it
	 * comes first; every other entry is a resource path appended through HtmlResources with "<p>"
	 * as the separator argument.
	 */
	String buildHelpHtml(String[] paths) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < paths.length; ++i) {
			String path = paths[i];
			if (path == DSM_TYPE_INFO_KEY) {
				if (buffer.length() > 0) {
					buffer.append("<p>");
				}
				buffer.append("<u><i>DSM Type Info</i></u><p style=\"margin:0\">");
				buffer.append(context.getDsm().getDsmType().getInfoHtml());
			}
			else {
				HtmlResources.appendResource(buffer, getClass(), path, "<p>");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Enables the dialog's insert action only for bound nodes; the window is cast to
	 * ExpressionAssistantDialog.
	 */
	void refreshTitle() {
		if (selectedNode != null) {
			ExpressionAssistantDialog dialog = 
				(ExpressionAssistantDialog)SwingUtils.getWindow(this);
			dialog.setInsertEnabled(selectedNode.isBound());
		}
	}
	
	/**
	 * Needs a selection: a node with no panel, or with a panel that auto-fits, can be committed.
	 */
	boolean canEditSelected() {
		NodePanel panel = selectedNode.getSource();
		return panel == null || panel.isAutoFit();
	}
	
	boolean isSelectedContainer() {
		return selectedNode != null ? selectedNode.isBound() : false;
	}
	
	/**
	 * Collects the selected node's sources again and returns the one at selectedMenuIndex, which
	 * is 0 after every selection change unless a popup item set it.
	 */
	String getSelectedLabel() {
		Vector sources = new Vector();
		selectedNode.collectSources(sources);
		return (String)sources.get(selectedMenuIndex);
	}

}
