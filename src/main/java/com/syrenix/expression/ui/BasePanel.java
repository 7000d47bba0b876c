/*
 * Abstract base for the expression UI's panels. It draws a shadow border around the given margins
 * and caches the reference tree panel, its main window and that window's type registry. Subclasses
 * supply the title and whether the panel can be selected.
 */
package com.syrenix.expression.ui;

import com.syrenix.data.TypeRegistry;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.ShadowBorder;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class BasePanel extends JPanel {

   protected ReferenceTreePanel context;
   protected MainWindow  application;
   protected TypeRegistry  document;

   protected Icon icon;

   public BasePanel(ReferenceTreePanel context, int topMargin, 
        	 int leftMargin, int bottomMargin, int rightMargin) {

      super(new BorderLayout());
      setBorder(
         BorderFactory.createCompoundBorder(
            new ShadowBorder(),
            BorderFactory.createEmptyBorder(
                           topMargin, leftMargin, bottomMargin, rightMargin)));
      this.context = context;
      this.application = context.context;
      this.document = application.getTypeRegistry();
   }

   protected abstract boolean isSelectable();

   protected abstract String getTitle();

   /**
    * Casts the enclosing window, so a window that is not a BaseDialog throws ClassCastException,
    * while a null result from findWindow passes through as null.
    */
   protected BaseDialog getHolder() {
      return (BaseDialog)SwingUtils.findWindow(this);
   }

   Icon getIcon() {
      return icon;
   }

   protected boolean isFilled() {
      return true;
   }
}
