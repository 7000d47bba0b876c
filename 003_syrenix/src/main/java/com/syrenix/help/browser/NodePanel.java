package com.syrenix.help.browser;

import com.syrenix.data.TypeRegistry;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.ButtonBorder;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

//#############################################################
//Abstract Node View Panel
//#############################################################

/** An abstract base class for the views of selected nodes. */
public abstract class NodePanel extends JPanel {

  protected DocBrowserPanel context;
  protected AppContext appContext;
  protected TypeRegistry docModel;
  
  protected Icon icon;

  public NodePanel(DocBrowserPanel context, 
      int top, int left, int bottom, int right) 
  {
    super(new BorderLayout());
    // The outer ButtonBorder frames the panel, and the empty border supplies the padding given to
    // the constructor.
    setBorder(BorderFactory.createCompoundBorder(
        new ButtonBorder(), BorderFactory.createEmptyBorder(top, left, bottom, right)));
    this.context = context;
    // The application context and document model are read once here, so a later change of model in
    // the context is not seen by this panel.
    this.appContext = context.context; // App. Context
    this.docModel = appContext.getDocModel();
  }//constructor

  /** Returns the dialog that contains this panel */
  protected BaseDialog getHostPanel() {
    // Assumes the ancestor found is a BaseDialog; any other type fails the cast.
    return (BaseDialog)SwingUtils.findAncestor(this);
  }//getHostPanel

  /** Returns the icon of this view */
  Icon getIcon() {
    return icon;
  }//getIcon

  protected abstract boolean isEditable();
  
  /** Title of the panel */
  protected abstract String getTitle();
  
  protected boolean isAutoFit() {
    // Subclasses override this to turn auto-fit off.
    return true;
  }//isAutoFit
}//class NodePanel
