package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays all children out in one row at the tallest preferred height, sharing the width left after
 * the gaps. With a pinned component, the components to its right absorb any surplus or shortage
 * first.
 */
final class ProportionalLayout implements LayoutManager {

   private ControlPanel owner;

   private int gap;

   private Component pinned = null;

   ProportionalLayout(ControlPanel owner, int gap)
   {
      this.owner = owner;
      this.gap = gap;
   }

   void setPinned(Component pinned)  { this.pinned = pinned; }

   /**
    * Width comes from the owner, not the children. Height is the tallest child's preferred or
    * minimum height plus insets, so an empty container reports only the insets.
    */
   private Dimension computeSize(Container target, boolean preferred)
   {
      synchronized (target.getTreeLock())
      {
         int width = owner.getAvailableWidth();
         Dimension dim = new Dimension(width, 0);

         int count = target.getComponentCount();

         while (--count >= 0)
         {
            Component comp = target.getComponent(count);
            Dimension size = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            if (dim.height < size.height)
               dim.height = size.height;
         }

         Insets insets = target.getInsets();
         dim.width += insets.left + insets.right;
         dim.height += insets.top + insets.bottom;

         return dim;
      }
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      return computeSize(parent, true);
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      return computeSize(parent, false);
   }

   public void addLayoutComponent(String name, Component comp)
   {}

   public void removeLayoutComponent(Component comp)
   {}

   private void resizeComponent(Component comp, int width, int height)
   {
      // CellPanel hears of a new size only when it differs from the current one; setSize still
      // runs for every component.
      if (comp instanceof CellPanel)
      {
         Dimension size = comp.getSize();
         if (size.width != width || size.height != height)
         {
            CellPanel panel = (CellPanel) comp;
            panel.updateSize(width, height);
         }
      }

      comp.setSize(width, height);
   }

   public void layoutContainer(Container parent)
   {
      synchronized (parent.getTreeLock())
      {
         Insets insets = parent.getInsets();
         int width = parent.getWidth() - insets.left - insets.right;
         int count = parent.getComponentCount();

         // With no children or no inner width, the existing bounds are left as they are.
         if (width <= 0 || count <= 0)
            return;

         int maxHeight = 0;

         // One gap between each pair of neighbours: width 300, 3 components and gap 5 leave 290 to
         // share.
         int availWidth = width - (count - 1) * gap; // gap space
         int left = insets.left;
         int top = insets.top;

         if (pinned != null)
         {
            int leftCount = 0;
            int leftAvspace = 0;
            int leftMinspace = 0;

            int index;

            Component pinComp = null;
            for (index = 0; index < count; index++)
            {
               pinComp = parent.getComponent(index);
               if (pinComp == pinned) // found
                  break;

               leftCount++;
               Dimension prefSize = pinComp.getPreferredSize();
               if (maxHeight < prefSize.height)
                  maxHeight = prefSize.height;
               leftAvspace += prefSize.width;
               leftMinspace += pinComp.getMinimumSize().width;
            }

            Dimension prefSize = pinComp.getPreferredSize();
            if (maxHeight < prefSize.height)
               maxHeight = prefSize.height;
            int pinAvspace = prefSize.width;
            int pinMinspace = pinComp.getMinimumSize().width;

            int rightAvspace = 0;
            int rightMinspace = 0;

            // Note that 'index' refers to the pinned component
            while (++index < count)
            {
               Component comp = parent.getComponent(index);
               prefSize = comp.getPreferredSize();
               if (maxHeight < prefSize.height)
                  maxHeight = prefSize.height;
               rightAvspace += prefSize.width;
               rightMinspace += comp.getMinimumSize().width;
            }

            int leftSpace = 0;
            int rightSpace = 0;

            // Right group is sized first, assuming the left group and pinned component get their
            // preferred widths, so it takes the whole difference. E.g. availWidth 290, left 100,
            // pinned 80 gives the right group 110.
            if (leftCount + 1 < count)
            {
               rightSpace = availWidth - leftAvspace - pinAvspace;
               if (rightSpace < rightMinspace)
                  rightSpace = rightMinspace;
            }

            // Equals the left preferred total unless the right group was raised to its minimum, in
            // which case the left group gives up the difference.
            if (leftCount > 0)
            {
               leftSpace = availWidth - rightSpace - pinAvspace;
               if (leftSpace < leftMinspace)
                  leftSpace = leftMinspace;
            }

            // The pinned component takes the rest but never less than its minimum, so the row can
            // then run wider than availWidth.
            int pinSpace = availWidth - leftSpace - rightSpace;
            if (pinSpace < pinMinspace)
               pinSpace = pinMinspace;

            // Leaves room for leftSpace plus one gap per left component.
            int pinLeft = left + leftSpace + leftCount * gap;
            int seek = pinLeft;

            // Lay out components to the left of the pinned component
            for (int i = leftCount; --i >= 0;)
            {
               Component comp = parent.getComponent(i);

               prefSize = comp.getPreferredSize();
               int avail = prefSize.width;
               int price = comp.getMinimumSize().width;

               // The component next to the pinned one is placed first and gets the whole gap
               // between leftSpace and the remaining preferred sum. E.g. leftSpace 120 with
               // preferred widths 40 and 60 (60 nearest): the nearest gets 80 and the other 40.
               int space = leftSpace + avail - leftAvspace; // fair share
               if (space < price) // price is higher than fair share
               space = price;

               resizeComponent(comp, space, maxHeight); // set size

               // Calculate the remaining space and the sum of the remaining
               // components (excluding this one) for the next calculation
               leftSpace -= space;
               leftAvspace -= avail;

               seek -= space + gap;
               comp.setLocation(seek , top);
            }

            // Lay out the pinned component
            resizeComponent(pinned, pinSpace, maxHeight); // set size
            pinned.setLocation(pinLeft, top);

            seek = pinLeft + (pinSpace + gap);
            // Lay out components to the right of the pinned component
            for (int i = leftCount + 1; i < count; i++)
            {
               Component comp = parent.getComponent(i);

               prefSize = comp.getPreferredSize();
               int avail = prefSize.width;
               int price = comp.getMinimumSize().width;

               // As on the left, the component next to the pinned one absorbs the difference; a
               // minimum clamp pushes the shortfall onto later ones.
               int space = rightSpace + avail - rightAvspace; // fair share
               if (space < price) // price is higher than fair share
               space = price;

               resizeComponent(comp, space, maxHeight); // set size

               comp.setLocation(seek, top);

               // Calculate the remaining space and the sum of the remaining
               // components (excluding this one) for the next calculation
               rightSpace -= space;
               rightAvspace -= avail;

               seek += space + gap;
            }

            // A pin lasts for one layout pass only; later passes are proportional unless setPinned
            // is called again.
            pinned = null;
         }
         else
         {
            int availSpace = 0;

            int index = count;
            while (--index >= 0)
            {
               Dimension size = parent.getComponent(index).getPreferredSize();
               if (maxHeight < size.height)
                  maxHeight = size.height;
               availSpace += size.width;
            }

            // That's the ratio with which the width must be multiplied
            float ratio = (float) availWidth / availSpace;
            // This accumulates the missing pixels (fraction), making
            // the area enclosed in the layout more balanced.
            float extra = 0f;

            index = 0;
            while (index < count)
            {
               Component comp = parent.getComponent(index++);

               // Take the base value from the preferred width
               int space;

               // If this is the last component in the list, then
               // give it the rest of the whole available space,
               // so that the layout does not leave any pixel.
               if (index < count)
               {
                  // The truncated fraction carries to the next component: 96.67 gives 96, then
                  // 96.67 + 0.67 = 97.33 gives 97, and the last takes 290 - 96 - 97 = 97.
                  float allot = comp.getPreferredSize().width * ratio + extra;
                  space = (int) allot;
                  extra = allot - space;
               }
               else
               {
                  // availWidth has been reduced by every earlier width, so the last component
                  // reaches the right edge unless minimum clamps took more earlier.
                  space = availWidth;
               }

               // Never go below the minimum width
               int price = comp.getMinimumSize().width;
               if (space < price)
               {
                  space = price;
                  // The pending fraction is dropped, because this component already took more than
                  // its share.
                  extra = 0f;
               }

               resizeComponent(comp, space, maxHeight); // set size
               comp.setLocation(left, top);

               availWidth -= space; // subtract from total
               left += space + gap; // adjust space for next
            }
         }
      }
   }
}
