package com.syrenix.ui;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.tree.TreeCellRenderer;

public abstract class AbstractCellPanel extends JComponent implements TreeCellRenderer {
  // Renderer component: validates its tree only once and ignores
  // revalidation, repaint requests and property change events

  protected boolean validated = false;

  /**
   * Lays out children only on the first call; a later layout change needs validated reset to
   * false.
   */
  public void validate() {
    if (!validated) {
      // AWT requires the tree lock while validating the component tree.
      synchronized (getTreeLock()) {
        validateTree();
      };
      validated = true;
    }
  }

  /**
   * This and the overrides below are no-ops, so the renderer neither queues repaints nor notifies
   * listeners when the tree reconfigures it.
   */
  public void revalidate() {
    // do nothing
  }

  public void repaint(long tm, int x, int y, int width, int height) {
    // do nothing
  }

  public void repaint(Rectangle r) {
    // do nothing
  }

  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, short oldValue, short newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, long oldValue, long newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, float oldValue, float newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, double oldValue, double newValue) {
    // do nothing
  }

  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    // do nothing
  }
}
