/*
 * Tree of type nodes, rooted at the SelectedPathsPanel's root type, in which the user marks nodes
 * as chosen location paths by double click, Space or a popup menu. Marked nodes are kept in
 * selectedNodes, sorted by visible row, and each change to the marks calls source.refresh so the
 * panel can re-read getSelectedPaths or countSelected. Children load lazily just before a node
 * expands, and a change of the ordinary tree selection while the tree has focus reports the lead
 * node's path, or null, to source.selectPath. selectPaths and selectPath go the other way, marking
 * or selecting the nodes found from given LocationPath steps.
 */
package com.syrenix.typetree;

import com.syrenix.data.TypeRegistry;
import com.syrenix.ui.ReferenceTree;
import com.syrenix.path.LocationPath;
import com.syrenix.util.ArrayEnumeration;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.SwingUtils;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * com.syrenix.typetree.PathTree
 */
public class PathTree extends ReferenceTree 
  implements TreeWillExpandListener, TreeSelectionListener,
             MouseListener, ActionListener, KeyListener
//--------------------------------------------------------
{
  private SelectedPathsPanel source;
  private TypeNode root; 
  private DefaultTreeModel treeModel;
  /**
   * Marked nodes, re-sorted into row order after each addition; this order is the order of
   * getSelectedPaths.
   */
  private Vector selectedNodes = new Vector();

  private static final String TOGGLE_COMMAND = "toggle";
  private static final String CLEAR_ALL_COMMAND = "clear-all";
  private static final String NODE_INFO_COMMAND = "node-info";
  
  PathTree(SelectedPathsPanel sp)
  {
    super();

    source = sp;

    root = new TypeNode(this, sp.getRootType());
    // The root's children are loaded at once, because the root is shown and can never be
    // collapsed.
    root.addChildren();

    treeModel = new DefaultTreeModel(root);
    setModel(treeModel);
    
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setCellRenderer(new TypeNodeRenderer(this));
    
    addTreeWillExpandListener(this);
    addTreeSelectionListener(this);
    addMouseListener(this);
    addKeyListener(this);

    setRootVisible(true);       // make the root visible
    setShowsRootHandles(false); // no root handles

    // double click toggles the node's selection instead of expanding/collapsing it
    setToggleClickCount(100);

    setAutoExpand(true);
  }  

  ResourceLoader getOptions() 
  { 
    return source.getResources();
  }  
  
  TypeRegistry getOwnerContext() 
  { 
    return source.getModel(); 
  }
  
  void refreshStructure(PathNode node) 
  { 
    treeModel.nodeStructureChanged(node); 
  }  
  
  /**
   * Forwarding is deferred until after the current event, and then done only if the tree has
   * focus, so selection changes made while another component holds focus, as from selectPath, are
   * not sent back to source. A node that is not marked reports null.
   */
  public void valueChanged(TreeSelectionEvent ev)
  {
    // tree selection has changed
    Runnable changeFormEditor = new Runnable()
    {
      public void run()
      {
        if( hasFocus() )
        {
          TreePath tp = getSelectionPath();
          if( tp != null )
          { 
            PathNode node = (PathNode) tp.getLastPathComponent();
            source.selectPath( node.isSelected() ? node.buildPaths() : null );
          }
          else
            source.selectPath(null);
        }
      }
    };
    
    EventQueue.invokeLater(changeFormEditor);
    
    repaint();
  }
  
  /**
   * Loads children just before expansion so that lazily built nodes appear.
   */
  public void treeWillExpand(TreeExpansionEvent e)
  {
    PathNode n = (PathNode) e.getPath().getLastPathComponent();
    n.loadChildren();
  }
  
  public void treeWillCollapse(TreeExpansionEvent e)
                               throws ExpandVetoException
  {
    // allow collapse of all nodes but
    // prohibit collapse of the root 
    
    PathNode n = (PathNode) e.getPath().getLastPathComponent();
    // The root cannot be collapsed; every other node can.
    if( n.isRoot() )
      throw new ExpandVetoException(e);
  }

  public void mousePressed(MouseEvent ev)
  {
    // A right click first moves the selection to the row under the pointer, or clears it over
    // empty space, so that the menu acts on that row.
    if( SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger() )
    {
      requestFocus();

      TreePath path =  getPathForLocation(ev.getX(), ev.getY());

      if( path != null )
          setSelectionPath(path);
      else
          clearSelection();
    }
    // The popup trigger is checked on both press and release because platforms report it on
    // different events.
    if( ev.isPopupTrigger() )
      showPopup(ev.getX(), ev.getY());
  }
  
  public void mouseReleased(MouseEvent ev)
  {
    if( ev.isPopupTrigger() )
      showPopup(ev.getX(), ev.getY());
  }

  public void mouseClicked(MouseEvent ev)
  {
    if( SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() == 2 )
    {
      if( getPathForLocation(ev.getX(), ev.getY()) != null )
        toggleSelection(); 
    }    
  }
  
  public void mouseEntered(MouseEvent ev) {}
  
  public void mouseExited(MouseEvent ev) {}

  /**
   * Items act on the node under the point; without one, info and toggle are disabled and the info
   * label uses the root's label.
   */
  private void showPopup(int x, int y) 
  {
    PathNode n = null;

    TreePath path =  getPathForLocation(x, y);
    if( path != null )
    {
      setSelectionPath(path);
      n =  (PathNode) path.getLastPathComponent();
    }

    JPopupMenu menu = new JPopupMenu();

    JMenuItem toggle, clearAll, nodeInfo;

    nodeInfo = new JMenuItem( ((n != null) ? n : root).getLabel() + "..." );
    menu.add(nodeInfo);
    nodeInfo.setActionCommand(NODE_INFO_COMMAND);
    // The keys shown here match the ones keyPressed handles.
    nodeInfo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK));
    nodeInfo.setEnabled(n != null);
    nodeInfo.addActionListener(this);

    menu.addSeparator();

    toggle = new JMenuItem("Toggle selection");
    menu.add(toggle);
    toggle.setActionCommand(TOGGLE_COMMAND);
    toggle.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
    toggle.setEnabled(n != null);
    toggle.addActionListener(this);

    menu.addSeparator();
    
    clearAll = new JMenuItem("Clear all selections");
    menu.add(clearAll);
    clearAll.setActionCommand(CLEAR_ALL_COMMAND);
    clearAll.addActionListener(this);
    // Clear-all is enabled only while some node is marked.
    clearAll.setEnabled(!selectedNodes.isEmpty());

    requestFocus();
    
    SwingUtils.showPopup(menu, this, x, y);
  }

  public void actionPerformed(ActionEvent ev) 
  {
    String com = ev.getActionCommand();

    if( com.equals(TOGGLE_COMMAND) )
    {
      toggleSelection();
      return;
    }
    if( com.equals(CLEAR_ALL_COMMAND) )
    {
      clearSelections();
      return;
    }
    if( com.equals(NODE_INFO_COMMAND) )
    {
      // With no lead selection, the root's info is shown.
      TreePath selectedPath =  getLeadSelectionPath();
      
      PathNode n = null;
      if( selectedPath != null )
        n = (PathNode) selectedPath.getLastPathComponent();
      else
        n = root;
    
      n.showInfo();

      return;
    }
  }

  public void keyPressed(KeyEvent ev) 
  {
    if( ev.getKeyCode() == KeyEvent.VK_SPACE )
    {
      toggleSelection();
      return;
    }
    // Unlike the menu item, Ctrl+F1 does nothing without a lead selection, and it scrolls the node
    // into view first.
    if( ev.getKeyCode() == KeyEvent.VK_F1 
        && (ev.getModifiers() & KeyEvent.CTRL_MASK) != 0 )
    {
      TreePath selectedPath =  getLeadSelectionPath();
      if( selectedPath != null )
      {
        scrollPathToVisible(selectedPath);
        PathNode n = (PathNode) selectedPath.getLastPathComponent();
        n.showInfo();
      }
      
      return;
    }
  }
  
  public void keyReleased(KeyEvent ev) {}

  public void keyTyped(KeyEvent ev) {}
  
  /**
   * Flips the mark of the lead node. Adding re-sorts the list by row; removing leaves the
   * remaining order intact.
   */
  void toggleSelection() 
  {
    TreePath path = getLeadSelectionPath();
    if( path == null )
      return;
      
    PathNode n = (PathNode) path.getLastPathComponent();

    if( n.isSelected() )
    {
      selectedNodes.removeElement(n);
      n.setSelected(false);
    }
    else
    {  
      selectedNodes.addElement(n);
      Collections.sort(selectedNodes);
      n.setSelected(true);
    }

    // we need this to update node presentation
    treeModel.nodeChanged(n);
        
    // Lets the panel re-read the marked paths.
    source.refresh();
  }

  private void clearSelections()
  {  
    // With nothing to clear, returns without notifying source.
    if( selectedNodes.isEmpty() )
      return;

    for(Enumeration en = selectedNodes.elements();en.hasMoreElements();)
    {
      PathNode n = (PathNode) en.nextElement();
      n.setSelected(false);
      treeModel.nodeChanged(n);
    }
    selectedNodes.clear();
    
    source.refresh();
  }

  /**
   * Replaces all marks with the nodes found for paths, skipping paths that match no node; a null
   * array leaves the marks untouched. Example: three paths of which one is not found mark two
   * nodes; the first of them in row order gets the tree selection and is scrolled into view, and
   * source is refreshed.
   */
  void selectPaths(LocationPath[] paths) 
  {
    if( paths == null )
      return;
    
    clearSelections();
    
    for(int i = paths.length;--i >= 0;)
    {
      LocationPath p = paths[i];
      PathNode n = root.findNode(new ArrayEnumeration(p.getSteps()));
      if( n != null )
      {
        selectedNodes.addElement(n);
        n.setSelected(true);
        treeModel.nodeChanged(n);

        // Expands the ancestors so the marked node can be seen.
        makeVisible(new TreePath(n.getPath())); 
      }
    }

    if( !selectedNodes.isEmpty() )
    { 
      Collections.sort(selectedNodes);
      
      PathNode n = (PathNode) selectedNodes.firstElement();
      TreePath tp = new TreePath(n.getPath());
      setSelectionPath(tp);
      com.syrenix.ui.SwingUtils.scrollPathIntoView(this, tp);

      source.refresh();
    }
  }
  
  /**
   * Built fresh from each marked node, in row order; empty when nothing is marked.
   */
  LocationPath[] getSelectedPaths() 
  {
    LocationPath[] paths = new LocationPath[selectedNodes.size()];

    int n = 0;
    for(Enumeration en = selectedNodes.elements();en.hasMoreElements();)
    {
      PathNode pn = (PathNode)en.nextElement();
      paths[n++] = pn.buildPaths();
    }
    
    return paths;
  }
  
  int countSelected() 
  { 
    return selectedNodes.size(); 
  }
  
  /**
   * Path of the lead node whether or not it is marked; null when there is no lead selection.
   */
  LocationPath getLeadPath() 
  {
    TreePath p = getLeadSelectionPath();
    if( p == null )
      return null;
    
    PathNode n = (PathNode) p.getLastPathComponent();
    return n.buildPaths();
  }
  
  /**
   * path must not be null; if no node matches its steps, the selection is left unchanged.
   */
  void selectPath(LocationPath path) 
  {  
    PathNode n = root.findNode(new ArrayEnumeration(path.getSteps()));
    
    if( n != null )
    {
      TreePath p =  new TreePath(n.getPath());
      makeVisible(p); // make the node visible if in the collapsed area of the tree  
      setSelectionPath(p);
      com.syrenix.ui.SwingUtils.scrollPathIntoView(this, p);
    }
  }

} // end of com.syrenix.typetree.PathTree
