/*
 * Base node of a PathTree. Each node knows its tree, carries a selected mark kept apart from the
 * tree's own selection, and turns itself into a LocationPath. Children load lazily through
 * loadChildren, which children() invokes before every enumeration; subclasses supply addPaths,
 * getLabel and showInfo.
 */
package com.syrenix.typetree;

import com.syrenix.ui.CellRenderer;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationRule;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *  
 * com.syrenix.typetree.PathNode
 */
public abstract class PathNode extends DefaultMutableTreeNode 
                               implements Comparable, CellRenderer
//-----------------------------------------------------------------
{
  // reference to the tree holding nodes
  protected PathTree tree = null;
 
  /**
   * Set when the node is chosen as a location path; PathTree keeps such nodes in its selectedNodes
   * list.
   */
  private boolean selected = false;

  PathNode(PathTree tree)
  {
    super();    
    this.tree = tree;
  }
  
  /**
   * Orders nodes by their current visible row. A node inside a collapsed branch gets row -1 from
   * JTree and so sorts ahead of visible ones.
   */
  public int compareTo(Object s) // used for sorting
  {
    TreePath p1 = new TreePath(getPath());
    TreePath p2 = new TreePath(((PathNode)s).getPath());

    int row1 = tree.getRowForPath(p1);
    int row2 = tree.getRowForPath(p2);

    return row1 - row2;
  }

  final void setSelected(boolean flag) 
  { 
    selected = flag; 
  }
  
  final boolean isSelected()
  { 
    return selected; 
  }
  
  abstract void addPaths(Vector paths);
  
  /**
   * The root yields a single LocationRule on the owner context; any other node contributes its
   * steps through addPaths.
   */
  LocationPath buildPaths() 
  {
    Vector paths = new Vector();
    
    if( isRoot() )
      paths.add( new LocationRule(tree.getOwnerContext(), 1) );
    else
      addPaths(paths);
    
    return new LocationPath(paths);
  }
  
  /**
   * No-op by default; subclasses fill in children here, and it may be called many times for the
   * same node.
   */
  void loadChildren() {}

  public Enumeration children()
  {
    loadChildren();
    return super.children();
  }
  
  abstract String getLabel();

  abstract void showInfo();

} // end of com.syrenix.typetree.PathNode
