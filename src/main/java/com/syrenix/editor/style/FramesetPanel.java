/*
 * Edits a frameset hierarchy as a tree: the constructor clones the root element's frameset (or
 * starts from an empty Style), buildNode mirrors it into tree nodes that each hold an AreaView,
 * and selecting a node shows that AreaView in the right half of a split pane. The popup menu, the
 * Delete key and action commands add or remove frames by changing both the Style hierarchy and the
 * tree model, and they set framesetModified. isDataValid hands the working copy to the root
 * element only when something changed. The StateStore methods swap cloned framesets in and out
 * under slot 0.
 */
package com.syrenix.editor.style;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.ReferenceTree;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.element.ElementGroup;
import com.syrenix.element.RootElement;
import com.syrenix.element.Style;
import com.syrenix.util.ResourceLoader;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Frameset Structure Settings.
 */
public class FramesetPanel extends SettingsPanel
implements MouseListener {

/**
 * The Panel ID.
 */
public static final String FRAMESET_ID = "03101504";

/**
 * Working copy of the frameset; the root element receives it only in isDataValid, and
 * showPopupMenu compares against it to disable Delete for the root.
 */
Style               rootFrameset;
/**
 * Set by structural edits, node changes, saves, loads and resets; cleared only when isDataValid
 * pushes rootFrameset to the root element.
 */
private boolean     framesetModified = false;
private ReferenceTree      tree = null;
private DefaultTreeModel   treeModel;
private JSplitPane  splitPane = null;
/**
 * selectedNode follows the tree selection through showNodeDetails and is the target of the popup
 * menu's actions and of notifyChanged.
 */
private DefaultMutableTreeNode
                    rootNode, selectedNode = null;

/**
 * actionPerformed matches commands with ==, so menu items must set these exact constants as their
 * action commands.
 */
static final String ADD_FRAME_LABEL = "Add Frame";
static final String ADD_FRAMESET_LABEL = "Add Frameset";
static final String DELETE_LABEL = "Delete";

/**
 * The slot under which the settings data is kept in the state store.
 */
private static final int  DEFAULT_INDEX = 0;

public FramesetPanel( MainWindow  documentPanel )  {
super( documentPanel );
setLayout( new BorderLayout() );
setBorder( BorderFactory.createEmptyBorder( 1, 1, 1, 1 ) );
setTabName( "Frameset Structure" );

RootElement  rootElement = documentPanel.getRootElement();
context = rootElement.getDataModel();
Style  rootStyle = rootElement.getFrameset();
// Cloned so the panel works on its own Style object; a missing frameset starts as an empty Style.
rootFrameset = ( rootStyle != null ? (Style) rootStyle.clone() :
  new Style() );

JScrollPane  scrollPane = new JScrollPane( createTree() );
// The right side starts empty and is filled by showNodeDetails once a node is selected.
splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, scrollPane, null );
splitPane.setBorder( null );

add( splitPane, BorderLayout.CENTER );

// Selecting the root fires the selection listener, which shows the root's AreaView before the
// subtree is expanded.
selectNode( rootNode );
com.syrenix.ui.SwingUtils.expandSubtree( tree, rootNode );
}

public String getDisplayName()  {
return FRAMESET_ID;
}

private JTree createTree()  {
rootNode = buildNode( rootFrameset );
treeModel = new DefaultTreeModel( rootNode );
tree = new ReferenceTree( treeModel );
tree.putClientProperty ( "JTree.lineStyle", "Angled" );

tree.setAutoExpand( true );

// node renderer
tree.setCellRenderer( new TreeNodeRenderer( tree ) );

// register listeners
tree.getSelectionModel().setSelectionMode(
                                         TreeSelectionModel.SINGLE_TREE_SELECTION );
// Every selection change, including a cleared selection, goes through showNodeDetails, which
// records selectedNode.
tree.addTreeSelectionListener ( new TreeSelectionListener()  {
	public void valueChanged( TreeSelectionEvent  event )  {
		DefaultMutableTreeNode  selectedNode =
		   (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		showNodeDetails( selectedNode );
		}
	} );
tree.addKeyListener( new KeyAdapter()  {
	public void keyPressed( KeyEvent  event )  {
		// Delete asks for confirmation, and removeNode ignores the root because it has no parent;
		// other keys go to the panel's own key processing.
		if ( event.getKeyCode() == KeyEvent.VK_DELETE )  {
			DefaultMutableTreeNode  selectedNode =
			  (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if ( selectedNode != null )  removeNode( selectedNode, true );
			}
		else processKey( event );
		}
	} );
tree.addMouseListener( this );

ResourceLoader  loader = application.getResourceLoader();
Icon expandedIcon = loader.getIcon( "com/syrenix/icons/expanded.gif" ),
    collapsedIcon = loader.getIcon( "com/syrenix/icons/collapsed.gif" );
if ( expandedIcon != null && collapsedIcon != null )   {
	BasicTreeUI  treeUI = (BasicTreeUI) tree.getUI();
	treeUI.setExpandedIcon( expandedIcon );
	treeUI.setCollapsedIcon( collapsedIcon );
	}
return tree;
}

private void processKey( KeyEvent  event )  {
processKeyEvent( event );
}

/**
 * Mirrors the frame hierarchy recursively. Each node holds a AreaView, and the editor holds a
 * reference back to its node. Only framesets are enumerated, as Style, for children.
 */
public DefaultMutableTreeNode buildNode( ElementGroup  frame )  {
AreaView  richFrame = new AreaView( this, frame );
DefaultMutableTreeNode  node = new DefaultMutableTreeNode( richFrame );
richFrame.setTreeNode( node );
if ( frame.isFrameSet() )  {
	Enumeration  frames = ( (Style) frame ).children();
	while ( frames.hasMoreElements() )  {
		node.add( buildNode( (ElementGroup) frames.nextElement() ) );
		}
	}
return node;
}

public void insertFrame( DefaultMutableTreeNode  node, ElementGroup  newFrame )  {
// The node must hold a frameset, because its frame is cast to Style; the popup menu offers the Add
// items only on framesets.
Style  nodeFrame = (Style) ( (AreaView) node.getUserObject() ).getFrame();
nodeFrame.addChild( newFrame );

DefaultMutableTreeNode  newNode = buildNode( newFrame );
// Inserting at the current child count appends the new node as the last child.
int  index = treeModel.getChildCount( node );
treeModel.insertNodeInto( newNode, node, index );
selectNode( newNode );
framesetModified = true;
}

public void removeNode( DefaultMutableTreeNode  node,
                        boolean  requestConfirmation )  {
DefaultMutableTreeNode  parent = (DefaultMutableTreeNode) node.getParent();
// The root has no parent and cannot be removed this way.
if ( parent == null )  return;

ElementGroup  nodeFrame = ( (AreaView) node.getUserObject() ).getFrame();

// With confirmation requested, any answer other than Yes cancels; JOptionPane's YES_OPTION and
// OK_OPTION share the value 0.
if ( requestConfirmation && JOptionPane.showConfirmDialog( this,
  nodeFrame.isFrameSet() ? "Delete Frameset ?" : "Delete Frame ?",
  "Confirmation", JOptionPane.YES_NO_OPTION,
  JOptionPane.QUESTION_MESSAGE ) != JOptionPane.OK_OPTION )
  return;

// The next selection is chosen before removal: next sibling, else previous sibling, else the
// parent. For example, deleting the last of three children selects the second.
DefaultMutableTreeNode  sibling = node.getNextSibling();
if ( sibling == null )  sibling = node.getPreviousSibling();
if ( sibling == null )  sibling = parent;

Style  parentFrame = (Style)
  ( (AreaView) parent.getUserObject() ).getFrame();
// The frame leaves the Style hierarchy and the node leaves the tree model, keeping both in step.
parentFrame.removeChild( nodeFrame );
treeModel.removeNodeFromParent( node );
selectNode( sibling );
framesetModified = true;
}

public void selectNode( DefaultMutableTreeNode  node )  {
// A null node clears the details pane instead of selecting anything.
if ( node != null )  {
	TreePath  path = new TreePath( node.getPath() );
	tree.setSelectionPath( path );
	tree.scrollPathToVisible( path );
	}
else splitPane.setRightComponent( null );
}

private void showNodeDetails( DefaultMutableTreeNode  node )  {
selectedNode = node;
if ( node == null )  return;

// The divider position is saved and restored around the swap so that changing the right component
// does not move it.
int  position = splitPane.getDividerLocation();
AreaView  richFrame = (AreaView) node.getUserObject();
richFrame.refreshEditors();
splitPane.setRightComponent( richFrame );
splitPane.setDividerLocation( position );
validate();
repaint();
}

public void notifyChanged()  {
// Fires a node-changed event for the currently selected node so its display is updated.
treeModel.nodeChanged( selectedNode );
framesetModified = true;
}

/**
 * True only if every AreaView in the subtree reports valid children. Stops at the first invalid
 * one.
 */
private boolean allValid( DefaultMutableTreeNode  node )  {
if ( ! ( (AreaView) node.getUserObject() ).isChildrenValid() )
    return false;
Enumeration  children = node.children();
while ( children.hasMoreElements() )  {
	DefaultMutableTreeNode  child =
	   (DefaultMutableTreeNode) children.nextElement();
	if ( ! allValid( child ) )  return false;
	}
return true;
}

private boolean anyModified( DefaultMutableTreeNode  node )  {
// The recursion never stops early, so applySize is called on every AreaView even after one has
// reported a change, unlike allValid.
boolean  modified = false;
if ( ( (AreaView) node.getUserObject() ).applySize() )
    modified = true;
Enumeration  children = node.children();
while ( children.hasMoreElements() )  {
	DefaultMutableTreeNode  child =
	   (DefaultMutableTreeNode) children.nextElement();
	if ( anyModified( child ) )  modified = true;
	}
return modified;
}

public boolean isAvailable()  {
// The panel is available only while every AreaView in the tree reports valid children.
return allValid( rootNode );
}

public boolean isDataValid()  {
// Pending size edits in the AreaViews are applied before deciding whether to write back.
if ( anyModified( rootNode ) )
    framesetModified = true;

if ( framesetModified )   {
	// Passes the working frameset object itself to the root element, then clears the flag so that
	// a second call returns false until another change.
	application.getRootElement().setFrameset( rootFrameset );
	framesetModified = false;
	return true;
	}
return false;
}

public void mousePressed( MouseEvent  event )  {
// A right-click selects the node under the cursor first, so the popup's actions target that node.
if ( SwingUtilities.isRightMouseButton( event ) ||
  event.isPopupTrigger() )  {
	tree.requestFocus();
	TreePath  path = tree.getPathForLocation( event.getX(), event.getY() );
	if ( path != null ) tree.setSelectionPath( path );
	}
// Depending on the platform, popup triggers arrive on either press or release, so both handlers
// check isPopupTrigger.
if ( event.isPopupTrigger() ) showPopupMenu( event.getX(), event.getY() );
}

public void mouseReleased( MouseEvent  event )  {
if ( event.isPopupTrigger() ) showPopupMenu( event.getX(), event.getY() );
}

public void mouseClicked( MouseEvent  event )  {}
public void mouseEntered( MouseEvent  event )  {}
public void mouseExited( MouseEvent  event )  {}

private void showPopupMenu( int  x, int  y )  {
TreePath  path = tree.getPathForLocation( x, y );
if ( path == null )  return;
tree.setSelectionPath( path );

ElementGroup  selectedFrame = ( (AreaView)
  ( (DefaultMutableTreeNode) path.getLastPathComponent() )
  .getUserObject() ).getFrame();

JPopupMenu  popupMenu = new JPopupMenu();
// The Add items appear only for framesets, since insertFrame casts the target frame to Style.
if ( selectedFrame.isFrameSet() )   {
	JMenuItem menuItem = new JMenuItem( ADD_FRAME_LABEL );
	popupMenu.add( menuItem );
	menuItem.setActionCommand ( ADD_FRAME_LABEL );
	menuItem.addActionListener( this );

	menuItem = new JMenuItem( ADD_FRAMESET_LABEL );
	popupMenu.add( menuItem );
	menuItem.setActionCommand ( ADD_FRAMESET_LABEL );
	menuItem.addActionListener( this );

	popupMenu.addSeparator();
	}

JMenuItem  menuItem = new JMenuItem( DELETE_LABEL );
popupMenu.add( menuItem );
menuItem.setActionCommand ( DELETE_LABEL );
menuItem.addActionListener( this );
// The root frameset cannot be deleted, so its Delete item stays visible but disabled.
menuItem.setEnabled( selectedFrame != rootFrameset );

tree.requestFocus();
SwingUtils.showPopup( popupMenu, tree, x, y );
}

public void actionPerformed( ActionEvent  event )  {
String  command = event.getActionCommand();

// New frames go under selectedNode, which the popup has just selected.
if ( command == ADD_FRAME_LABEL )   {
	ElementGroup  newFrame = new ElementGroup();
	insertFrame( selectedNode, newFrame );
	}
else
  if ( command == ADD_FRAMESET_LABEL )   {
	  // A frameset is a new Style, while a plain frame is a new ElementGroup.
	  Style  newFrameset = new Style();
	  insertFrame( selectedNode, newFrameset );
	  }
  else
    if ( command == DELETE_LABEL )
        removeNode( selectedNode, true );
    else super.actionPerformed( event );
}

/**
 * anyModified applies pending size edits first, so the stored clone includes them.
 */
protected void saveSettingsTo( StateStore  store )  {
if ( anyModified( rootNode ) )
    framesetModified = true;
// The stored entry is a clone, not rootFrameset itself.
store.put( DEFAULT_INDEX, rootFrameset.clone() );
}

protected void loadSettingsFrom( StateStore  store )  {
// A non-empty current frameset sets the flag before the stored data is read, so loading counts as
// a change in that case even when the stored frameset is empty.
if ( ! rootFrameset.isEmpty() )
    framesetModified = true;

Style  newFrameset = (Style) store.get( DEFAULT_INDEX );
// An empty stored frameset leaves the current tree in place. Otherwise a clone of the stored Style
// becomes the working frameset and the tree is rebuilt.
if ( ! newFrameset.isEmpty() )  {
	rootFrameset = (Style) newFrameset.clone();
	rootNode = buildNode( rootFrameset );
	// setRoot replaces the whole model root, dropping the old nodes and their AreaViews from the
	// tree.
	treeModel.setRoot( rootNode );

	selectNode( rootNode );
	com.syrenix.ui.SwingUtils.expandSubtree( tree, rootNode );

	framesetModified = true;
	}
}

public void resetSettings()  {
// Resetting an already empty frameset does nothing and leaves the flag unchanged.
if ( ! rootFrameset.isEmpty() )  {
	rootFrameset = new Style();
	rootNode = buildNode( rootFrameset );
	treeModel.setRoot( rootNode );
	selectNode( rootNode );
	framesetModified = true;
	}
}

public boolean canCopy()  {
// Copying is offered only when the frameset has content.
return ! rootFrameset.isEmpty();
}

}
