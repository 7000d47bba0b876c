package com.syrenix.ui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 *  Document view
 */
interface EditorView {

  /**
   * Returns the window holding this view.
   */
  AppContext getContext( );

  ModelHolder getPalette( );

  HostWindow getRootView( );

  TreeModel2 getZoomModel( );
  
  MouseListener getMouseHandler( );

  MouseMotionListener getMouseMotionHandler( );

  int getCursorMode( );

  int getGridSize( );

  Color getBackgroundColor( );

  boolean isEditable( );

  boolean isReadOnly( );

  void setMargins( Insets margins );

  void refreshLayout( );

}
