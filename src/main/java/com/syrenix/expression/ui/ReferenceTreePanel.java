package com.syrenix.expression.ui;

import com.syrenix.category.AnnotationInfo;
import com.syrenix.category.Category;
import com.syrenix.category.ClassInfo;
import com.syrenix.category.DocModel;
import com.syrenix.category.MethodInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.ParamList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.ReferenceTree;
import com.syrenix.ui.ShadowBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
 * Provides a tree view of the Expression Assistant objects.
 */
public class ReferenceTreePanel extends JPanel implements ActionListener, TreeSelectionListener,
        TreeWillExpandListener
{
   /**
    * Constants for resource paths to supporting HTML files.
    */
   private static final String gomDocPath = "/com/syrenix/resources/doc/gom/doc.htm";
   private static final String functionsPath = "/com/syrenix/resources/doc/refs/ea_functions.htm";
   private static final String functionsByCategoryPath = "/com/syrenix/resources/doc/refs/ea_functions_by_category.htm";
   private static final String allFunctionsPath = "/com/syrenix/resources/doc/refs/ea_all_functions.htm";
   private static final String templateParametersPath = "/com/syrenix/resources/doc/refs/ea_template_parameters.htm";
   private static final String stockSectionsPath = "/com/syrenix/resources/doc/refs/ea_stock_sections.htm";
   private static final String elementTypesPath = "/com/syrenix/resources/doc/refs/ea_element_types.htm";
   private static final String allElementTypesPath = "/com/syrenix/resources/doc/refs/ea_all_element_types.htm";
   private static final String elementTypeHierarchyPath = "/com/syrenix/resources/doc/refs/ea_element_type_hierarchy.htm";
   private static final String abstractElementTypePath = "/com/syrenix/resources/doc/refs/abstract_et.htm";
   private static final String DSM_TYPE_INFO_KEY = "dsm_type_info";

   /**
    * A chained panel that is refreshed along with this one.
    */
   ReferenceTreePanel chainedPanel = null;

   /**
    * The owning main window.
    */
   MainWindow context;

   /**
    * Selected element type.
    */
   private ElementType selectedElementType;

   /**
    * Used to load icons.
    */
   com.syrenix.util.ResourceLoader resourceLoader;

   /**
    * Top-level data source for all type information.
    */
   DocModel model;

   /**
    * Specifies the Java classes used to retrieve type information.
    */
   Class[] modelClasses;

   /**
    * Contains available function categories.
    */
   Category functionLibrary;

   /**
    * The container for the tree panel and the html view.
    */
   private JSplitPane splitPane;
   private double dividerRatio = 0.39;

   Dimension size = null;

   /**
    * The tree component.
    */
   ReferenceTree tree;

   /**
    * The tree's data model.
    */
   DefaultTreeModel treeModel = null;

   /**
    * Top-level tree node.
    */
   private TreeItemNode rootNode;

   /**
    * Tree node for template parameters.
    */
   private TreeItemNode templateParametersNode;

   /**
    * Tree node for stock-sections.
    */
   private TreeItemNode stockSectionsNode;

   /**
    * Tree node for the Element Types hierarchy.
    */
   private TreeItemNode elementTypesNode;

   /**
    * Tree node for the complete list of Element Types.
    */
   private TreeItemNode allElementTypesNode;

   /**
    * Tree node for the Element Type hierarchy.
    */
   private TreeItemNode hierarchyNode;

   /**
    * The currently selected tree item.
    */
   private TreeItemNode selectedNode = null;

   /**
    * Used to build popup menu items for the selected tree item.
    */
   private static final String messageFormat = "%1%:  %2%";
   private static final String indexKey = "index";
   private String actionVerb = null;
   private int selectedMenuIndex = 0;

   /**
    * Action command strings for checkbox menu items.
    */
   private static final String HIGHLIGHT_INHERITED_LABEL = "Highlight inherited attributes & children";
   private static final String SHOW_CHILD_SUPERTYPES_LABEL = "Show child supertypes";

   /**
    * Controls the highlighting of inherited attributes & child element types.
    */
   static boolean highlightInherited = true;

   /**
    * Controls display of all child element types.
    */
   static boolean showChildSupertypes = true;

   /**
    * Displays HTML documentation associated with an item in the tree.
    */
   private JEditorPane htmlPane;
   private JScrollPane contentScrollPane;


   /**
    * Constructor.
    */
   public ReferenceTreePanel(MainWindow context, ElementType selectedElementType)
   {
      super(new BorderLayout());
      this.context = context;
      this.selectedElementType = selectedElementType;
      resourceLoader = context.getResourceLoader();
      model = new DocModel(context.getFunctions());
      modelClasses = context.getTypeRegistry().getJavaClasses();

      // Set panel background and border.
      setBorder(new CompoundBorder(
         SwingUtils.createPanelBorder(), new EmptyBorder(2, 2, 2, 2)));

      // Create the tree view.
      JScrollPane treeScrollPane = new JScrollPane(buildTree(selectedElementType));

      // Create a panel to display html.
      contentScrollPane = new JScrollPane(createHtmlPane(getBackground()));
      contentScrollPane.setBorder(new ShadowBorder());

      // Create a split pane for web & tree displays.
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, contentScrollPane);
      add(splitPane, BorderLayout.CENTER);
      splitPane.setBorder(null);

      ((JComponent) splitPane.getTopComponent()).setPreferredSize(new Dimension(0, 0));
      ((JComponent) splitPane.getBottomComponent()).setPreferredSize(new Dimension(0, 0));

      // Enables split divider ratio to persist.
      splitPane.setResizeWeight(dividerRatio);
      splitPane.addComponentListener(new ComponentAdapter()
      {
         public void componentResized(ComponentEvent e)
         {
            // Reapplies the saved ratio on every resize so the divider keeps its proportion when
            // the dialog is resized.
            if (splitPane.getResizeWeight() != dividerRatio)
               splitPane.setResizeWeight(dividerRatio);
         }
      });

   } // constructor


   /**
    * Updates the selected element type and tree display.
    */
   void selectElementType(ElementType elementType)
   {
      // Restores the saved proportion each time the panel is reused for a new selection.
      splitPane.setResizeWeight(dividerRatio);
      if (selectedElementType != elementType)
      {
         selectedElementType = elementType;
         updateElementTypeSelection();
      }
      // Each selection resets the menu verb, so a custom verb must be set again after this call.
      actionVerb = "Select";
   }


   /**
    * Sets the verb used to build the menu item for a selected item in the tree.
    */
   void setActionVerb(String actionVerb)
   {
      this.actionVerb = actionVerb;
   }


   /**
    * Saves persistent divider ratio.
    */
   void saveDividerRatio()
   {
      // Width available to the two sides. For example, a width of 800 with a 10-pixel divider
      // gives 790, and a divider at 308 gives a ratio of 0.39. A non-positive width means the pane
      // has not been laid out, so nothing is saved.
      double size = splitPane.getWidth() - splitPane.getDividerSize();
      if (size > 0)
      {
         double ratio = splitPane.getDividerLocation() / size;
         // A ratio of 0 or 1 means one side is collapsed, and it is not kept as the persistent
         // ratio.
         if (ratio > 0 && ratio < 1)
            dividerRatio = ratio;
      }
   }


   /**
    * Kickoff method used to build the tree.
    */
   private JTree buildTree(ElementType selectedElementType)
   {
      // Create the root node.
      rootNode = new TreeItemNode(this);

      // Populate each top-level node, as appropriate.
      addGomNodes();
      addFunctionNodes();
      addTemplateParameterNode();
      addStockSectionsNode();
      addElementTypeNodes(selectedElementType);
      rootNode.add(new TreeItemNode(this, "Location Path Builder", new LocationPathPanel(this)));
      rootNode.add(new TreeItemNode(this, "Location Rule Builder", new RuleBuilderPanel(this)));
      rootNode.add(new TreeItemNode(this, "Subexpression Editor", new SubExprEditorNode(this)));

      // Create a tree that allows one selection at a time.
      treeModel = new DefaultTreeModel(rootNode, true);
      tree = new ReferenceTree(treeModel);

      // Customize the tree's +/- icons.
      Icon expandIcon = resourceLoader.getIcon("com/syrenix/icons/expanded.gif");
      Icon collapseIcon = resourceLoader.getIcon("com/syrenix/icons/collapsed.gif");
      if (expandIcon != null && collapseIcon != null)
      {
         BasicTreeUI ui = (BasicTreeUI) tree.getUI();
         ui.setExpandedIcon(expandIcon);
         ui.setCollapsedIcon(collapseIcon);
      }

      // Hide the tree lines connecting leaf nodes.
      tree.putClientProperty("JTree.lineStyle", "None");

      // Connect the renderer.
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      // A click count this high keeps double-clicks from expanding or collapsing nodes; the
      // handles still toggle them.
      tree.setToggleClickCount(100);
      tree.setCellRenderer(new ExprTreeCellRenderer(this));
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.addTreeSelectionListener(this);
      tree.addTreeWillExpandListener(this);

      // Connect the popup menu listener.
      tree.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            // Right-clicking first selects the row under the pointer so the popup is built for
            // that row and not an earlier selection.
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
            {
               TreePath path = tree.getPathForLocation(e.getX(), e.getY());
               if (path != null)
                  tree.setSelectionPath(path);
            }
            // Checked on both press and release because platforms differ on which of the two is
            // the popup trigger.
            if (e.isPopupTrigger())
               showPopupMenu(e.getX(), e.getY());
         }

         public void mouseReleased(MouseEvent e)
         {
            if (e.isPopupTrigger())
               showPopupMenu(e.getX(), e.getY());
         }
      });

      // Close the dialog on ESC-key.
      tree.addKeyListener(new KeyAdapter()
      {
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
               ((BaseDialog) SwingUtils.findWindow(ReferenceTreePanel.this)).closeWithResult(false);
         }
      });

      // Pre-load the entire tree.
      tree.setAutoExpand(true);

      return tree;
   }


   /**
    * Show a popup menu for the selected item in the tree.
    */
   private void showPopupMenu(int mouseX, int mouseY)
   {
      TreePath path = tree.getPathForLocation(mouseX, mouseY);
      if (path != null)
      {
         JPopupMenu menu = null;
         TreeItemNode node = (TreeItemNode) path.getLastPathComponent();
         int nodeKind = node.getKind();

         // If a copyable tree item is selected...
         if (node.hasDocumentation())
         {
            menu = new JPopupMenu();
            Vector names = new Vector();
            node.collectPathNames(names);
            for (int i = 0; i < names.size(); i++)
            {
               String text = (String) names.get(i);
               if (text != null)
               {
                  JMenuItem item = new JMenuItem(Messages.format(messageFormat, actionVerb, text));
                  item.setActionCommand(messageFormat);
                  // The stored position indexes the list returned by collectPathNames.
                  // getSelectedMenuText rebuilds that list and reads the same position, so both
                  // calls must yield the names in the same order. Null entries become separators,
                  // but their indices still count.
                  item.putClientProperty(indexKey, ArrayUtil.toInteger(i));
                  item.addActionListener(this);
                  menu.add(item);
               }
               else
               {
                  menu.addSeparator();
               }
            }
         }

         // If element type is selected...
         if (node == elementTypesNode || node == allElementTypesNode || node == hierarchyNode ||
             nodeKind == TreeItemNode.NODE_KIND_ELEMENT_TYPE || nodeKind == TreeItemNode.NODE_KIND_ATTRIBUTE)
         {
            // The separator is added only when copy items are already in the menu.
            if (menu == null)
               menu = new JPopupMenu();
            else
               menu.addSeparator();

            JMenuItem item = new JCheckBoxMenuItem(HIGHLIGHT_INHERITED_LABEL, highlightInherited);
            menu.add(item);
            item.setActionCommand(HIGHLIGHT_INHERITED_LABEL);
            item.addActionListener(this);

            item = new JCheckBoxMenuItem(SHOW_CHILD_SUPERTYPES_LABEL, showChildSupertypes);
            menu.add(item);
            item.setActionCommand(SHOW_CHILD_SUPERTYPES_LABEL);
            item.addActionListener(this);
         }

         SwingUtils.showPopup(menu, tree, mouseX, mouseY);
      }
   } // showPopupMenu


   /**
    * Adds an array of builtin functions to the tree.
    */
   void addEntries(TreeItemNode parentNode, Enumeration entries, int minArgs, int maxArgs)
   {
      Vector group = new Vector();
      String lastCaption = null;

      while (entries.hasMoreElements())
      {
         MethodInfo entry = (MethodInfo) entries.nextElement();
         if (entry.isApplicable(minArgs, maxArgs))
         {
            // Check for caption breaks.
            String caption = entry.getName();
            // Entries are grouped only while consecutive captions are equal, so the source must
            // list equal captions together. For example, captions A, A, B give one group node for
            // A and one function node for B. A later A would start a separate group.
            if (lastCaption != null && !lastCaption.equals(caption))
               addEntryGroup(parentNode, group, minArgs, maxArgs);

            lastCaption = caption;
            group.add(entry);
         }
      }

      // Flush the group.
      addEntryGroup(parentNode, group, minArgs, maxArgs);
   }


   /**
    * Add a group of entries under the same documentation caption.
    */
   private void addEntryGroup(TreeItemNode parentNode, Vector group, int minArgs, int maxArgs)
   {
      int size = group.size();
      if (size > 0)
      {
         // A single entry gets a plain function node. Two or more sharing a caption get one group
         // node.
         if (size > 1)
         {
            // Create a leaf-level group node.
            parentNode.add(
               new MethodGroupNode(this, (MethodInfo[]) group.toArray(new MethodInfo[size]), minArgs, maxArgs));
         }
         else
         {
            // Create a leaf-level method node.
            parentNode.add(new FunctionNode(this, (MethodInfo) group.firstElement(), minArgs, maxArgs));
         }
      }
      // The caller reuses this vector for the next caption, so it must be emptied even when
      // nothing was added.
      group.clear();
   }


   /**
    * Adds nodes to the tree that represent function reference topics.
    */
   private void addFunctionNodes()
   {
      TreeItemNode functionsNode = new TreeItemNode(this, "Functions", functionsPath);
      TreeItemNode groupNode = new TreeItemNode(this, "By Category", functionsByCategoryPath);

      // Add nodes for each function in the expression function library.
      functionLibrary = model.getFunctionCategories(modelClasses, 0, 1);
      Enumeration enumm = functionLibrary.getChildren();
      while (enumm.hasMoreElements())
      {
         Category node = (Category) enumm.nextElement();
         groupNode.add(new CategoryNode(this, node, 0, 1));
      }
      functionsNode.add(groupNode);

      // Add nodes for each function.
      groupNode = new TreeItemNode(this, "All Functions", allFunctionsPath);
      enumm = model.getFunctions(modelClasses);
      addEntries(groupNode, enumm, 0, 1);
      functionsNode.add(groupNode);

      // Add the new nodes to the root node.
      rootNode.add(functionsNode);

   } // addFunctionNodes


   /**
    * Adds Generator Object Model information to the tree.
    */
   private void addGomNodes()
   {
      TreeItemNode gomNode = new TreeItemNode(this, "Generator Object Model", gomDocPath);

      // Add nodes for each object type.
      addObjectTypeNodes(gomNode);

      // Add nodes for each context object.
      Enumeration enumm = model.getNestedClasses(GOMContext.CLASS, modelClasses, false);
      while (enumm.hasMoreElements())
      {
         ClassInfo node = (ClassInfo) enumm.nextElement();
         gomNode.add(new GomClassNode(this, node));
      }

      // Add the new nodes to the root node.
      rootNode.add(gomNode);

   } // addGomNodes


   /**
    * Adds Object Type information to the tree.
    */
   private void addObjectTypeNodes(TreeItemNode parentNode)
   {
      TreeItemNode objectTypesNode = new TreeItemNode(this, "Object Types");

      // Add a node for each object type.
      Enumeration enumm = model.getObjectTypes(modelClasses);
      while (enumm.hasMoreElements())
      {
         AnnotationInfo node = (AnnotationInfo) enumm.nextElement();
         objectTypesNode.add(new ClassNode(this, node));
      }

      // Add the new nodes to the parent node.
      if (objectTypesNode.getChildCount() > 0)
         parentNode.add(objectTypesNode);

   } // addObjectTypeNodes


   /**
    * Creates and populates tree nodes for template parameters.
    */
   private void addTemplateParameterNode()
   {
      //  Create the root node for template parameters.
      templateParametersNode = new TreeItemNode(this, "Template Parameters", templateParametersPath);
      refreshTemplateParameters();
   }


   /**
    * Updates template parameter nodes and notifies the tree model of relevant changes.
    */
   public void refreshTemplateParameters()
   {
      // Nodes are rebuilt from scratch on every call.
      ParamList params = (ParamList) context.getTemplate().getParamList();
      int rootParentChildCount = templateParametersNode.getChildCount();
      // With no parameters, the node is detached from the root rather than left empty. Its child
      // count of 0 is what later makes the non-empty branch re-insert it.
      if (params.size() == 0)
      {
         // If parameter nodes still exist, remove them and notify the model.
         if (rootParentChildCount != 0)
         {
            templateParametersNode.removeAllChildren();
            templateParametersNode.removeFromParent();
            if (treeModel != null)
               treeModel.nodeStructureChanged(rootNode);
         }
         return;
      }

      // Refresh parameter nodes.
      templateParametersNode.removeAllChildren();
      Vector nonLeafParams = params.getGroups();
      int nonLeafParamCount = nonLeafParams.size();
      Vector parentNodes = new Vector(nonLeafParamCount);
      // Slot 0 is the template parameters node and slot k is the k-th open group. Each group is
      // matched at most once per parameter, so the depth never exceeds the group count, and one
      // extra slot is enough.
      TreeItemNode[] parentNodeArray = new TreeItemNode[nonLeafParamCount + 1];
      parentNodeArray[0] = templateParametersNode;
      Enumeration enumm = params.visibleElements();
      while (enumm.hasMoreElements())
      {
         TemplateParameter param = (TemplateParameter) enumm.nextElement();
         String displayName = param.getDisplayName();
         int displayNameLength = displayName.length();

         int index = 0;
         for (int i = 0; i < nonLeafParamCount; i++)
         {
            TemplateParameter parent = (TemplateParameter) nonLeafParams.get(i);
            String parentDisplayName = parent.getDisplayName();
            int parentDisplayNameLength = parentDisplayName.length();

            // A group owns a parameter only when its display name is a whole dotted prefix. For
            // example "page.size" and "page" itself fall under group "page", but "pages" does not.
            // Every group is tested, so a parameter nested in several groups descends one level
            // per matching group.
            if (displayName.startsWith(parentDisplayName))
               if (displayNameLength == parentDisplayNameLength
                   || displayName.charAt(parentDisplayNameLength) == '.')
               {
                  // If a new parent is encountered...
                  int oldParentIndex = parentNodes.indexOf(parent);
                  if (oldParentIndex < 0)
                  {
                     // Truncate the parent list and add the new parent to it.
                     parentNodes.setSize(index);
                     parentNodes.add(parent);
                     TreeItemNode parentNode = new ParameterNode(this, parent);
                     parentNodeArray[index].add(parentNode);
                     parentNodeArray[++index] = parentNode;
                  }
                  else
                  {
                     index = oldParentIndex + 1;
                  }
               } // if
         } // for

         // Truncate the parent list and add a leaf node to the current parent node.
         parentNodes.setSize(index);
         if (!param.isEnabled())
         {
            TreeItemNode leafNode = new ParameterNode(this, param);
            parentNodeArray[index].add(leafNode);
         }

      } // while

      //  Notify the tree model.
      if (rootParentChildCount == 0)
      {
         // Index 2 places this node right after the GOM and Functions nodes. During the first
         // build those are the only two children of the root, so the index is valid. The tree
         // model is still null then, so no notification is sent.
         rootNode.insert(templateParametersNode, 2);
         if (treeModel != null)
            treeModel.nodeStructureChanged(rootNode);
      }
      else
      {
         if (treeModel != null)
            treeModel.nodeStructureChanged(templateParametersNode);
      }

      // Update chained instance.
      if (chainedPanel != null)
         chainedPanel.refreshTemplateParameters();

   } // refreshTemplateParameters


   /**
    * Creates and populates the stock-section tree nodes.
    */
   private void addStockSectionsNode()
   {
      // Create the root node for stock-sections.
      stockSectionsNode = new TreeItemNode(this, "Stock-Sections", stockSectionsPath);
      refreshStockSections();
   }


   /**
    * Updates stock-section nodes and notifies the tree model of relevant changes.
    */
   public void refreshStockSections()
   {
      StockSectionList sections = context.getStockSections();
      int rootParentChildCount = stockSectionsNode.getChildCount();
      int paramCount = sections.count();
      if (paramCount == 0)
      {
         // If section nodes still exist, remove them and notify the model.
         if (rootParentChildCount != 0)
         {
            stockSectionsNode.removeAllChildren();
            stockSectionsNode.removeFromParent();
            if (treeModel != null)
               treeModel.nodeStructureChanged(rootNode);
         }
         return;
      }

      // Refresh section nodes.
      stockSectionsNode.removeAllChildren();
      Vector sectionList = sections.getChildList();
      for (int i = 0; i < paramCount; i++)
      {
         Section section = (Section) sectionList.get(i);
         stockSectionsNode.add(new StockSectionNode(this, section));
      }

      //  Notify the tree model.
      if (rootParentChildCount == 0)
      {
         // Stock-sections follow the template parameters node when it is present (index 3) and
         // take its place otherwise (index 2). A childless parameters node is treated as absent
         // from the root.
         rootNode.insert(stockSectionsNode, (templateParametersNode.getChildCount() == 0) ? 2 : 3);
         if (treeModel != null)
            treeModel.nodeStructureChanged(rootNode);
      }
      else
      {
         if (treeModel != null)
            treeModel.nodeStructureChanged(stockSectionsNode);
      }

      // Update chained instance.
      if (chainedPanel != null)
         chainedPanel.refreshStockSections();

   } // refreshStockSections


   /**
    * Creates and populates the element-type tree nodes.
    */
   private void addElementTypeNodes(ElementType selectedElementType)
   {
      // Create the tree node for the element-type hierarchy.
      elementTypesNode = new TreeItemNode(this, "Element Types",
         new String[] {elementTypesPath, DSM_TYPE_INFO_KEY});

      // Populate vector with element-type nodes and tag the selected node.
      Vector childNodes = new Vector();
      ElementType[] allElementTypes = context.getTypeRegistry().getElementTypes();
      int typeCount = allElementTypes.length;

      // Create tree node for the full type list.
      allElementTypesNode = new TreeItemNode(this, "All Element Types",
         new String[] {allElementTypesPath, DSM_TYPE_INFO_KEY});

      // Populate the list with nodes for each element type.
      if (selectedElementType instanceof UnionElementType)
      {
         UnionElementType memberSet = (UnionElementType) selectedElementType;

         for (int i = 0; i < typeCount; i++)
         {
            ElementType elementType = allElementTypes[i];
            childNodes.add(new ElementTypeNode(this,
               elementType, true, memberSet.containsMember(elementType)));
         }
      }
      else
      {
         for (int i = 0; i < typeCount; i++)
         {
            ElementType elementType = allElementTypes[i];
            childNodes.add(new ElementTypeNode(this,
               elementType, true, (elementType == selectedElementType)));
         }
      }

      // Populate the tree node with sorted element type nodes.
      Collections.sort(childNodes);
      Enumeration enumm = childNodes.elements();
      while (enumm.hasMoreElements())
      {
         allElementTypesNode.add((ElementTypeNode) enumm.nextElement());
      }
      elementTypesNode.add(allElementTypesNode);

      // Create tree node for the type hierarchy.
      hierarchyNode = new TreeItemNode(this, "Element Type Hierarchy", new String[] {
            elementTypeHierarchyPath, DSM_TYPE_INFO_KEY, abstractElementTypePath });

      // Populate list with nodes for the root element type.
      childNodes.clear();
      ElementType rootElementType =
         context.getTypeRegistry().getDefaultRoot();
      // If the model defines a single root type, it alone heads the hierarchy. Otherwise every
      // type that is not a wildcard, not referenced, not flagged, not abstract and not hidden
      // becomes a top-level node.
      if (rootElementType != null)
      {
         childNodes.add(new ElementTypeNode(this, rootElementType, false, false));
      }
      else
      {
         // Populate the list with nodes for each root element-type.
         for (int i = 0; i < typeCount; i++)
         {
            ElementType elementType = allElementTypes[i];
            if (!elementType.isWildcard())
               if (!elementType.isReferenced())
                  if (!elementType.isFlagged())
                     if (!elementType.isAbstract())
                        if (!elementType.isHidden())
                           childNodes.add(new ElementTypeNode(this, elementType, false, false));
         }
      }

      // Populate the tree node with sorted element type nodes.
      Collections.sort(childNodes);
      enumm = childNodes.elements();
      while (enumm.hasMoreElements())
         hierarchyNode.add((ElementTypeNode) enumm.nextElement());
      elementTypesNode.add(hierarchyNode);

      // Add element type hierarchy to the root node.
      rootNode.add(elementTypesNode);

   } // addElementTypeNodes


   /**
    * Updates the tree to indicate member selections.
    */
   private void updateElementTypeSelection()
   {
      if (selectedElementType instanceof UnionElementType)
      {
         UnionElementType memberSet = (UnionElementType) selectedElementType;
         Enumeration enumm = allElementTypesNode.children();
         while (enumm.hasMoreElements())
         {
            ElementTypeNode node = (ElementTypeNode) enumm.nextElement();
            node.setChecked(memberSet.containsMember(node.getType()));
         }
      }
      else
      {
         Enumeration enumm = allElementTypesNode.children();
         while (enumm.hasMoreElements())
         {
            ElementTypeNode node = (ElementTypeNode) enumm.nextElement();
            node.setChecked(node.getType() == selectedElementType);
         }
      }

   } // updateElementTypeSelection


   /**
    * Refreshes each element type node.  Used to update the tree in response to the
    * "show child supertypes" setting.
    */
   private void refreshElementTypeNodes()
   {
      // Store the selected node, and get its path if selected.
      TreeItemNode selectedNode = null;
      TreePath oldSelectedPath = tree.getSelectionPath();
      if (oldSelectedPath != null)
         selectedNode = (TreeItemNode) oldSelectedPath.getLastPathComponent();

      // Refresh children of full type list.
      Enumeration enumm = allElementTypesNode.children();
      while (enumm.hasMoreElements())
      {
         ElementTypeNode node = (ElementTypeNode) enumm.nextElement();
         node.refreshChildren();
      }

      // Refresh children of the type hierarchy.
      enumm = hierarchyNode.children();
      while (enumm.hasMoreElements())
      {
         ElementTypeNode node = (ElementTypeNode) enumm.nextElement();
         node.refreshChildren();
      }

      // Re-select the original selected node.
      if (selectedNode != null)
      {
         TreePath selectedPath = new TreePath(selectedNode.getPath());
         tree.setSelectionPath(selectedPath);
         tree.makeVisible(selectedPath);
         com.syrenix.ui.SwingUtils.scrollPathIntoView(tree, selectedPath);
      }
   }


   /**
    * Handles the popup menu actions.
    */
   public void actionPerformed(ActionEvent e)
   {
      String s = e.getActionCommand();

      // Process actions for copying the selected item text.
      if (s == messageFormat)
      {
         // If the panel is active, copy the selected menu item text.
         if (isContentAvailable())
         {
            // Remember which name was chosen so getSelectedMenuText returns that name instead of
            // the first.
            selectedMenuIndex = ((Integer)
               ((JMenuItem) e.getSource()).getClientProperty(indexKey)).intValue();
            SwingUtils.copyToClipboard(getSelectedMenuText());
            ((BaseDialog) SwingUtils.findWindow(this)).closeWithResult(true);
         }
         // When the selected node's panel is not filled, nothing is copied and the dialog stays
         // open.
         return;
      }

      // Toggle highlighting of inherited attributes.
      if (s == HIGHLIGHT_INHERITED_LABEL)
      {
         highlightInherited = !highlightInherited;
         tree.repaint();
         Window window = SwingUtils.findWindow(this);
         // highlightInherited is static and shared by every panel, so each
         // ExpressionAssistantDialog up the owner chain repaints its tree to pick up the new
         // setting.
         while ((window = window.getOwner()) != null)
            if (window instanceof ExpressionAssistantDialog)
               ((ExpressionAssistantDialog) window).assistant.tree.repaint();
         return;
      }

      // Show all child supertypes.
      if (s == SHOW_CHILD_SUPERTYPES_LABEL)
      {
         // Also static. Only this panel's element type nodes are rebuilt here.
         showChildSupertypes = !showChildSupertypes;
         refreshElementTypeNodes();
         return;
      }

   } // actionPerformed


   /**
    * Find the tree element that's receiving focus and update the view.
    */
   public void valueChanged(TreeSelectionEvent e)
   {
      // Keep track of the selected node.
      TreePath selectedTreePath = e.getNewLeadSelectionPath();
      if (selectedTreePath != null)
      {
         selectedNode = (TreeItemNode) selectedTreePath.getLastPathComponent();
         // A new selection starts again from the first path name.
         selectedMenuIndex = 0;

         // Update the parent window's insert button.
         updateParentWindow();

         // Update the content panel.
         JComponent newContent = selectedNode.getDocInfo();
         if (newContent == null)
            newContent = contentScrollPane;
         if (splitPane.getRightComponent() != newContent)
         {
            // Swapping the right component can trigger a relayout, so the divider position is
            // saved and restored around it.
            int dividerLoc = splitPane.getDividerLocation();
            splitPane.setRightComponent(newContent);
            splitPane.setDividerLocation(dividerLoc);
            validate();
            repaint();
         }
      }
      else
      {
         selectedNode = null;
      }

      // Update the content text.
      if (splitPane.getRightComponent() == contentScrollPane)
         updateHelpContent();

   } // valueChanged


   public void treeWillExpand(TreeExpansionEvent event)
   {
      TreeItemNode node = (TreeItemNode) event.getPath().getLastPathComponent();
      // Children are loaded just before expansion, so lazy nodes are filled before the tree shows
      // them.
      node.loadChildren();
   }


   public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
   {
   }


   /**
    * Returns an array of indices for the currently selected item.
    * Returns an empty array if there is no current selection.
    */
   public int[] getPathIndices()
   {
      int[] selectedIndices;

      if (selectedNode != null)
      {
         TreeNode[] selectedNodePath = selectedNode.getPath();
         // The root is excluded, so the array holds one index per level below it. For example, a
         // path from the root to child 1 and then to its child 3 gives [1, 3].
         selectedIndices = new int[selectedNodePath.length - 1];
         for (int i = 1; i < selectedNodePath.length; i++)
            selectedIndices[i - 1] = selectedNodePath[i - 1].getIndex(selectedNodePath[i]);
      }
      else
      {
         selectedIndices = new int[0];
      }

      return selectedIndices;
   }


   /**
    * Selects the node for the specified indices.
    */
   public void selectPathIndices(int[] indices)
   {
      if (indices != null && indices.length > 0)
      {
         // Follow the path to obtain the selected node.
         TreeItemNode node = (TreeItemNode) treeModel.getRoot();
         // An index out of range ends the descent, and the deepest node reached is selected
         // instead.
         try
         {
            for (int i = 0; i < indices.length; i++)
            {
               // Lazy nodes must be loaded before their children can be reached by index.
               node.loadChildren();
               node = (TreeItemNode) node.getChildAt(indices[i]);
            }
         }
         catch (ArrayIndexOutOfBoundsException e)
         {}

         // Find the path and select it.
         TreePath path = new TreePath(node.getPath());
         tree.makeVisible(path);
         tree.setSelectionPath(path);
         com.syrenix.ui.SwingUtils.scrollPathIntoView(tree, path);
      }
   }


   /**
    * Creates the html context panel.
    */
   private JComponent createHtmlPane(Color background)
   {
      // Create and configure an html browser panel.
      htmlPane = new JEditorPane();
      htmlPane.setContentType("text/html");
      htmlPane.setEditable(false);
      htmlPane.setBackground(background);
      htmlPane.setMargin(new Insets(4, 4, 4, 4));

      return htmlPane;
   }


   /**
    * Shows the selected node's description in the html browser panel.
    */
   private void updateHelpContent()
   {
      // The update is deferred, and selectedNode is read when it runs, so the latest selection is
      // shown.
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            String html = (selectedNode != null) ? selectedNode.getDescription() : Messages.EMPTY;
            SwingUtils.setHtmlText(htmlPane, html);
         }
      });
   }


   /**
    * Builds html content from one or more resource paths.
    */
   String buildHelpHtml(String[] paths)
   {
      StringBuffer result = new StringBuffer();

      for (int i = 0; i < paths.length; i++)
      {
         String path = paths[i];
         // Identity comparison against the constant placed in the node path arrays. Any other
         // string, even with equal text, is loaded as a resource path.
         if (path == DSM_TYPE_INFO_KEY)
         {
            // Separates the type info from the documents appended before it.
            if (result.length() > 0)
               result.append("<p>");
            result.append("<u><i>DSM Type Info</i></u><p style=\"margin:0\">");
            result.append(context.getTypeRegistry().getSource().getHtmlDescription());
         }
         else
         {
            FileUtils.appendResource(result, getClass(), path, "<p>");
         }
      }

      return result.toString();
   }


   /**
    * Updates the parent window to indicate changes in the available content.
    */
   void updateParentWindow()
   {
      // The panel is expected to sit inside an ExpressionAssistantDialog here; nothing happens
      // without a selection.
      if (selectedNode != null)
      {
         ((ExpressionAssistantDialog) SwingUtils.findWindow(this))
            .setInsertEnabled(selectedNode.hasDocumentation());
      }
   }


   /**
    * Returns true if the currently selected node has copyable content available.
    */
   boolean isContentAvailable()
   {
      // Requires a current selection. A node without its own panel always counts as having
      // content.
      BasePanel docInfo = selectedNode.getDocInfo();
      return (docInfo == null) || docInfo.isFilled();
   }


   /**
    * Returns true if the selected node has associated documentation.
    */
   boolean isSelectedLeaf()
   {
      // False when nothing is selected.
      return (selectedNode != null && selectedNode.hasDocumentation());
   }


   /**
    * Returns the menu text for the selected menu item.
    */
   String getSelectedMenuText()
   {
      Vector names = new Vector();
      selectedNode.collectPathNames(names);
      // selectedMenuIndex must be within the names collected for the current node.
      return (String) names.get(selectedMenuIndex);
   }


} // ReferenceTreePanel
