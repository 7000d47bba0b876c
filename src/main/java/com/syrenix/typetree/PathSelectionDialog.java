/*
 * Dialog that lets the user pick one or more location paths from a tree of the given model type,
 * starting from the paths passed in. canConfirm refuses an empty choice with an info message, and
 * canApply copies the chosen paths into the public paths field, which until then still holds the
 * initial array.
 */
package com.syrenix.typetree;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.path.LocationPath;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * 
 * com.syrenix.typetree.PathSelectionDialog 
 * interface for selecting Location Path(s)
 */
class PathSelectionDialog extends BaseDialog
//----------------------------------------------
{
  public LocationPath[] paths;
  
  private SelectedPathsPanel pathTree;

  /**
   * The two constructors differ only in the parent, an application window or another dialog; both
   * build the same layout.
   */
  public PathSelectionDialog(MainWindow app, ElementType model, LocationPath[] paths)
  {
    super(app, true, false);
    initLayout(model, paths);
  }

  public PathSelectionDialog(BaseDialog bd, ElementType model, LocationPath[] paths)
  {
    super(bd, true, false);
    initLayout(model, paths);
  }
  
  private void initLayout(ElementType model, LocationPath[] paths)
  {
    this.paths = paths;
    
    setTitle("Select Location Paths");
    
    pathTree = new SelectedPathsPanel(model, paths, context);
    pathTree.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(), new EmptyBorder(2, 2, 2, 2)));

    Container cp = getContentPane();
    cp.setLayout(new BorderLayout(3, 3));
    
    getContentPane().add(pathTree, BorderLayout.CENTER);
    cp.add(createButtonPanel(OK_CANCEL_HELP), BorderLayout.SOUTH);

    pack();
    centerOnScreen();
  }

  public boolean canConfirm()
  {
    boolean ok = true;
    
    // An empty choice is refused here, so canApply never has to handle it.
    if( pathTree.getSelectedPaths().length == 0 )
    {
      ErrorReporter.showInfoDialog(
         this,
         "No Location Path(s) specified !", 
         "SyreNix"
      );
      ok = false;
    }

    return ok;
  }
  
  public boolean canApply()
  {
     // Always succeeds, after replacing paths with the tree's current choice.
     paths = pathTree.getSelectedPaths();
     return true;
  }

} // end of com.syrenix.typetree.PathSelectionDialog
