package com.syrenix.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out all components in one row, scaling their preferred widths so that
 * together they fill the container's width.  After {@link #setFocusIndex} the
 * next layout gives the component at that index its preferred width and
 * fits the components before and after it into the remaining width.
 *
 * @see ParagraphPanel
 */
final class ProportionalLayout implements LayoutManager
{
    /**
     * Constructs an instance of this layout for the supplied multi-row panel.
     * Components are separated by <i>gap</i> horizontal pixels.
     *
     * @param host the panel that supplies the available width
     * @param gap the horizontal number of pixels used as gap between components
     */
     ProportionalLayout(ParagraphPanel host, int gap)
     {
          // The host is kept so each size query reads its current available width, not a copy
          // taken here.
          this.host =host;
          this.gap =gap;
     }

    /**
     * Marks the component whose preferred width is kept on the next layout.
     *
     * @param focusIndex the index of the component to be given its
     * preferred width.
     */
     void setFocusIndex(int focusIndex)
     {
          // Setting dirty makes only the next layout with two or more components use the focus
          // rules. That layout clears the flag, and later layouts scale proportionally again.
          this.focusIndex =focusIndex;
		dirty =true;
     }

    /** Does virtually all the work of the preferredLayoutSize and
     * minimumLayoutSize overridings.
     *
     * @param preferred if true the component's preferred size is used to
     * compute the layout's size, else component minimum size is used
     */
     private Dimension computeSize(Container container, boolean preferred)
     {
          synchronized (container.getTreeLock()) {
          // The reported width is the host's available width plus insets, whatever the children
          // want. Only the height comes from the tallest child, using preferred or minimum size as
          // requested.
          Dimension dims =new Dimension(host.getAvailableWidth(), 0);
          int N =container.getComponentCount();
          while (--N >=0) {
               Component comp =container.getComponent(N);
               Dimension child =(preferred ?comp.getPreferredSize()
                  :comp.getMinimumSize());
               if (dims.height <child.height)
                    dims.height =child.height;
          }
          Insets ins =container.getInsets();
          dims.width +=ins.left +ins.right;
          dims.height +=ins.top +ins.bottom;
          return dims;
          }
     }

     public Dimension preferredLayoutSize(Container container)
     {
          return computeSize(container, true);
     }

     public Dimension minimumLayoutSize(Container container)
     {
          return computeSize(container, false);
     }

    /** Resizes the component, first notifying an {@link ElementPanel} whose
     * size changes.
     */
     private void resizeComponent(Component component, int newW, int newH)
     {
          if (component instanceof ElementPanel) {
               Dimension was =component.getSize();
               if (was.width !=newW  ||  was.height !=newH)
                    ((ElementPanel)component).updateSize(newW, newH);
          }
          component.setSize(newW, newH);
     }

     public void layoutContainer(Container container)
     {
          synchronized (container.getTreeLock()) {
          Insets ins =container.getInsets();
          int availW =container.getWidth() -ins.left -ins.right;
          int N =container.getComponentCount();

          // A zero-width container or one with no children is left untouched.
          if (availW <=0  ||  N <=0) return;

          // Gaps come off first. For example, a 300-pixel row with 3 components and a 5-pixel gap
          // leaves 290 pixels to share.
          int avail =availW -(N -1) *gap;  // width can be divided among component
          int x =ins.left, y =ins.top, h =0;
          Component comp, focusComp =null;

	    // This branch returns without clearing dirty, so a pending focus request waits for a
	    // layout with more than one component.
	    if (N <=1  ||  !dirty) {
          int reqWidth =0;  // sum of children's requested width
          N =container.getComponentCount();
          while (--N >=0) {
               comp =container.getComponent(N);
               Dimension size =comp.getPreferredSize();
               if (h <size.height)
                    h =size.height;
               reqWidth +=size.width;
          }

          // One factor scales every preferred width. For example, 290 pixels over a preferred
          // total of 145 gives 2.0.
          float scale =(float)avail /reqWidth;  // determined equal to all components
          float frac =0;
          int countReady =0;  // count of children whose new width has been determined
          while (countReady <container.getComponentCount()) {
               comp =container.getComponent(countReady++);
     		int reqW;
               // The last component gets whatever is left of avail, so rounding never leaves the
               // row short or over.
               if (countReady <container.getComponentCount()) {
	               reqW =comp.getPreferredSize().width;
          		// The dropped fraction carries into the next component, so truncation does not
          		// pile up. With scale 1.5 and two 33-pixel components, 49.5 gives 49 with 0.5
          		// carried, and the next gets 50.
          		float scaledW =scale *reqW +frac;
          		reqW =(int)scaledW;
          		frac =scaledW -reqW;  // fraction less than one pixel
               }
               else
                   reqW =avail;  // last component? avail has leftover
 
               int minW =comp.getMinimumSize().width;  // overrides requested
               // A minimum width wins over the scaled width, and the carried fraction is dropped.
               if (reqW <minW) {
                   frac =0;
                   reqW =minW;
               }
               // Every component gets the row height, the tallest preferred height.
               resizeComponent(comp, reqW, h);
               comp.setLocation(x, y);
               x +=reqW +gap;
               avail -=reqW;
          }
          return;
          }

          // The component at focusIndex requires special treatment.
          comp =null;
          N =container.getComponentCount();
          int reqFocusW =0, minFocusW =0, wAfter =0, wAfterMin =0;
          // This walks from the last component down to focusIndex, totalling widths after it. The
          // break leaves N at focusIndex. If no index matches, focusComp stays null and every
          // component counts as after, with a focus width of 0.
          while (--N >=0) {
               comp =container.getComponent(N);
               Dimension size =comp.getPreferredSize();
               if (h <size.height)
                    h =size.height;

               if (N ==focusIndex) {
                    focusComp =comp;
                    reqFocusW =size.width;
                    minFocusW =comp.getMinimumSize().width;
                    break;
               }
               else {
                    wAfter +=size.width;
                    wAfterMin +=comp.getMinimumSize().width;
               }
          }

          int countBefore =0;
          int wBefore =0, wBeforeMin =0;
          // This continues from focusIndex - 1 down to 0, so countBefore equals the focus index.
          while (--N >=0) {
               comp =container.getComponent(N);
               countBefore++;  // count of components before the focused one
               Dimension size =comp.getPreferredSize();
               if (h <size.height)
                    h =size.height;
               wBefore +=size.width;
               wBeforeMin +=comp.getMinimumSize().width;
          }

          // Adjust for what assumed will be initially possible widths.
          if (reqFocusW +wBeforeMin +wAfterMin >avail)
               if ((reqFocusW =avail -wBeforeMin -wAfterMin) <minFocusW)
                    reqFocusW =minFocusW;

          // Components before the focus keep their preferred total when possible, and those after
          // it absorb the rest. The before side gives way only when the after side would drop
          // below its minimum, and never below its own minimum.
          int wBeforeNew =wBefore;
          int wAfterNew =avail -wBeforeNew -reqFocusW;

          if (wAfterNew <wAfterMin) {
               wAfterNew =wAfterMin;
               if ((wBeforeNew =avail -wAfterNew -reqFocusW) <wBeforeMin)
                    wBeforeNew =wBeforeMin;
          }

          // Place the components before the focused one, right to left.
          x +=wBeforeNew +countBefore *gap;  // to get focused component's beginning
          // This is the focused component's left edge: the left inset plus the width and gaps of
          // everything before it.
          int xf =x;  // x of the focused component

          N =countBefore;
          // Walking right to left, wBefore becomes the preferred width of everything further left.
          // The component nearest the focus therefore absorbs the change. For example, with
          // preferred widths 40 and 60 and wBeforeNew 80, the widths become 40 and 40.
          while (--N >=0) {
               comp =container.getComponent(N);
               int reqW =comp.getPreferredSize().width;
               int minW =comp.getMinimumSize().width;

               wBefore -=reqW;
               int w =wBeforeNew -wBefore;

               if (w <minW)
                    w =minW;

               resizeComponent(comp, w, h);
               // Stepping back by width plus gap leaves exactly one gap before the component to
               // its right.
               x -=w +gap;
               comp.setLocation(x, y);

               wBeforeNew -=w;
          }

          // Place the focused component.
          N =countBefore;
          if (focusComp !=null) {
               resizeComponent(focusComp, reqFocusW, h);
               focusComp.setLocation(xf, y);
               xf +=reqFocusW +gap;
               // This skips the focused index so the after loop starts just past it.
               N++;
          }

          // Go after that one, adjusting sizes for available space.
          while (N <container.getComponentCount()) {
               comp =container.getComponent(N++);
               int reqW =comp.getPreferredSize().width;
               int minW =comp.getMinimumSize().width;

               // The same rule applies mirrored. The component next to the focus absorbs the
               // difference, and those further right keep their preferred widths unless a minimum
               // intervenes.
               wAfter -=reqW;
               int w =wAfterNew -wAfter;

               if (w <minW)
                    w =minW;

               resizeComponent(comp, w, h);
               comp.setLocation(xf, y);
               xf +=w +gap;

               wAfterNew -=w;
          }

	    dirty =false;
     }
     }

     public void addLayoutComponent(String name, Component component) { }
     public void removeLayoutComponent(Component component) { }

     private ParagraphPanel host;
     private int gap;
     private int focusIndex;
     private boolean dirty =false;

}  // end of ProportionalLayout class
