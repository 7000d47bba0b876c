package com.syrenix.ui;

import com.syrenix.element.BorderFormat;
import com.syrenix.gui.components.TabbedDialog;

class TemplateEditorPanel extends CellPanel {

  @Override
  protected void initialize( ControlPanel host, BorderFormat control) {
    super.initialize( host, control );
  }

  /**
   * The property dialog is created with this panel's window as owner, with the selected tab passed
   * through.
   */
  @Override
  protected TabbedDialog createPropertyDialog( String tabSelected ) {
    AppContext window = getContext( );
    return new TabbedDialog( window, tabSelected );
  }

}
