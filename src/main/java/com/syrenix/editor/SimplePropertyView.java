/*
 * An element panel that initializes through its parent class and, for properties, opens a tabbed
 * dialog owned by its context window with the requested tab.
 */
package com.syrenix.editor;

import com.syrenix.element.BorderFormat;
import com.syrenix.ui.TabbedDialog;

class SimplePropertyView extends ElementPanel {

  @Override
  protected void initialize( ParagraphPanel host, BorderFormat control) {
    super.initialize( host, control );
  }

  @Override
  protected TabbedDialog createPropertiesDialog( String tabSelected ) {
    MainWindow window = getContext( );
    return new TabbedDialog( window, tabSelected );
  }

}
