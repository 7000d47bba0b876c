/*
 * Lists what an area's content needs from the view that hosts it: the window, the owner, the
 * editors, the listeners, the width limits, the border colour and a layout refresh; AreaView
 * implements it and returns itself as owner and listeners.
 */
package com.syrenix.editor;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 *  Document view
 */
interface AreaHost {

  /**
   * Returns the window holding this view.
   */
  MainWindow getContext( );

  NodeOwner getNodeOwner( );

  ToolBar getEditor( );

  Outline getValueEditor( );
  
  MouseListener getMouseListener( );

  MouseMotionListener getMouseMotionListener( );

  int getMinWidth( );

  int getMaxWidth( );

  /**
   * AreaView returns null when there is no fill colour and the sheet uses the default colour.
   */
  Color getBorderColor( );

  boolean isEditable( );

  boolean isNodeVisible( );

  void setMargins( Insets margins );

  void refreshLayout( );

}
