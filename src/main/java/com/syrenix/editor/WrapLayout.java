/*
 * Arranges a container's components in rows from left to right, starting a new row when the next
 * component would exceed the width reported by the owning ParagraphPanel. Size queries and layout
 * both take that width from owner.getAvailableWidth rather than from the container, and both run
 * under the AWT tree lock. layoutContainer sizes each component to its preferred size clipped to
 * that width, then passes each finished row to placeRow, which shifts it according to the
 * alignment.
 */
package com.syrenix.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Layout that places components in rows, wrapping them to the available width
//
final class WrapLayout implements LayoutManager {

  /**
   * Values for setAlignment; any other value leaves rows where LEFT would put them, because
   * placeRow's switch has no default.
   */
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;

  private ParagraphPanel owner;
  private int alignment = LEFT;

  private int hGap;
  private int vGap;


  WrapLayout(ParagraphPanel owner, int hgap, int vgap) {
    this.owner = owner;
    hGap = hgap;
    vGap = vgap;
  }


  int getAlignment() {
    return alignment;
  }

  void setAlignment(int a) {
    alignment = a;
  }

  /**
   * Height comes from simulated wrapping, but width is always maxWidth plus insets. With maxWidth
   * 100, hGap 5 and widths 60 and 50, 60+5+50 = 115 > 100, giving two rows with height h1 + vGap +
   * h2. With no components, the height is just the insets.
   */
  private Dimension computeSize(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      int maxWidth = owner.getAvailableWidth();
      int rowWidth = 0, rowHeight = 0;
      int totalHeight = 0;
      int n = target.getComponentCount();
      for (int i = 0; i < n; i++) {
        if (i > 0) rowWidth += hGap;
        Component c = target.getComponent(i);
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        rowWidth += d.width;
        if (rowWidth > maxWidth) {
          if (totalHeight > 0) { // not first row
            totalHeight += vGap;
          }
          totalHeight += rowHeight;
          rowWidth = d.width;
          rowHeight = d.height;
        }
        else {
          if (rowHeight < d.height) rowHeight = d.height;
        }
      }
      // last row
      if (totalHeight > 0) { // not first row
        totalHeight += vGap;
      }
      totalHeight += rowHeight;
      Insets ins = target.getInsets();
      return new Dimension(maxWidth + ins.left + ins.right, totalHeight + ins.top + ins.bottom);
    }
  }

  public Dimension preferredLayoutSize(Container target) {
    return computeSize(target, true);
  }

  public Dimension minimumLayoutSize(Container target) {
    return computeSize(target, false);
  }


  /**
   * availableWidth is the row's spare width: CENTER shifts the row start by half of it and RIGHT
   * by all of it. Positions use each component's current width, so the setSize calls in
   * layoutContainer must happen first.
   */
  private void placeRow(Container target, int x, int y, int availableWidth,
      int rowHeight, int i0, int i1)
  {
    synchronized (target.getTreeLock()) {
      switch (alignment) {
      case LEFT:
        break;
      case CENTER:
        x += availableWidth/2;
        break;
      case RIGHT:
        x += availableWidth;
        break;
      }
      for (int i = i0; i < i1; i++) {
        Component c = target.getComponent(i);
        c.setLocation(x, y);
        x += (c.getWidth() + hGap);
      }
    }
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      int maxWidth = owner.getAvailableWidth();
      Insets ins = target.getInsets();
      int rowWidth = 0, rowHeight = 0;
      int y = ins.top;
      int rowStart = 0;
      int n = target.getComponentCount();
      for (int i = 0; i < n; i++) {
        Component c = target.getComponent(i);
        Dimension d = c.getPreferredSize();
        int cWidth = Math.min(d.width, maxWidth);
        c.setSize(cWidth, d.height);

        // A component that does not fit starts a new row only if the current row is not empty, so
        // an overly wide component still gets a row of its own at the clipped width. With maxWidth
        // 100, hGap 5 and widths 60 and 40, 60+5+40 = 105 > 100, so the second component moves
        // down by rowHeight + vGap.
        if (rowWidth != 0 && (rowWidth + hGap + cWidth) > maxWidth) { // not first in row
          // Place previous row and change sizes
          placeRow(target, ins.left, y, maxWidth - rowWidth, rowHeight, rowStart, i);
          rowWidth = cWidth;
          y += rowHeight + vGap;
          rowHeight = d.height;
          rowStart = i;
        }
        else {
          if (rowWidth > 0) rowWidth += hGap;
          rowWidth += cWidth;
          if (rowHeight < d.height) rowHeight = d.height;
        }
      }
      // The last row is placed after the loop; with no components, this call covers an empty
      // range.
      placeRow(target, ins.left, y, maxWidth - rowWidth, rowHeight, rowStart, n);
    }
  }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

}
