/*
 * Radio button drawn by a custom Metal-based UI. The icon is picked from the button's state much
 * as the standard painter does. A selected button's label is also filled with the menu selection
 * background color, and its focus rectangle uses a different color from an unselected one. The
 * button listens to its own mouse events and selects itself on a left press, earlier than the
 * usual selection on release.
 */
package com.syrenix.gui.components;

import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public

class StyledRadioButton
  extends JRadioButton
  implements MouseListener
{

  public StyledRadioButton(String text, Icon icon)
  {
    super(text, icon);

    setUI(new StyledRadioButtonUI());
    // Only mousePressed does anything; the other listener methods are empty.
    addMouseListener(this);
  }

  public void mouseClicked(MouseEvent evt)
  {
  }

  public void mousePressed(MouseEvent evt)
  {
    // Only the left button selects, and it does so at press time.
    if (SwingUtilities.isLeftMouseButton(evt))
    {
      setSelected(true);
    }
  }

  public void mouseReleased(MouseEvent evt)
  {
  }

  public void mouseEntered(MouseEvent evt)
  {
  }

  public void mouseExited(MouseEvent evt)
  {
  }

  private static

  class StyledRadioButtonUI
    extends MetalRadioButtonUI
  {

    /**
     * Both colors are read once, when the UI object is created.
     */
    private Color selectionColor = UIManager.getColor("Menu.selectionBackground");
    private Color focusRingColor = SwingUtils.getFocusColor();

    StyledRadioButtonUI()
    {
    }


    /**
     * Paints background, icon, highlighted text, then focus ring, in that order, so each layer
     * draws over the one before.
     */
    public synchronized void paint(Graphics graphics, JComponent component)
    {
      AbstractButton button = (AbstractButton) component;
      ButtonModel model = button.getModel();
      Dimension size = component.getSize();
      graphics.setFont(button.getFont());
      FontMetrics fontMetrics = graphics.getFontMetrics();
      Rectangle viewRect = new Rectangle(size);
      Rectangle iconRect = new Rectangle();
      Rectangle textRect = new Rectangle();
      Insets insets = component.getInsets();
      // Insets shrink the layout area: the width loses right inset plus viewRect.x, which already
      // holds the left inset, e.g. width 100 with insets 2 and 3 becomes 100 - (3 + 2) = 95.
      viewRect.x += insets.left;
      viewRect.y += insets.top;
      viewRect.width -= insets.right + viewRect.x;
      viewRect.height -= insets.bottom + viewRect.y;
      Icon icon = button.getIcon();
      // The default radio icon stands in when the button has none, so iconRect and textRect are
      // laid out in both cases; the returned text may be clipped with an ellipsis.
      String text = SwingUtilities.layoutCompoundLabel(component, fontMetrics, button.getText(), icon != null ? icon: getDefaultIcon(), button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(), button.getHorizontalTextPosition(), viewRect, iconRect, textRect, button.getIconTextGap());
      if (button.isOpaque())
      {
        graphics.setColor(button.getBackground());
        graphics.fillRect(0, 0, size.width, size.height);
      }
      if (icon != null)
      {
        if (!model.isEnabled())
        {
          // Disabled variants may be null; the fallback below then uses the plain icon.
          icon = model.isSelected() ? button.getDisabledSelectedIcon(): button.getDisabledIcon();
        }
        else
        {
          // Pressed-and-armed wins over selected and rollover; with no pressed icon, the selected
          // icon is tried.
          if ((model.isPressed()) && (model.isArmed()))
          {
            icon = button.getPressedIcon();
            if (icon == null)
            {
              icon = button.getSelectedIcon();
            }
          }
          else if (model.isSelected())
          {
            if ((button.isRolloverEnabled()) && (model.isRollover()))
            {
              icon = button.getRolloverSelectedIcon();
              if (icon == null)
              {
                icon = button.getSelectedIcon();
              }
            }
            else
            {
              icon = button.getSelectedIcon();
            }
          }
          else if ((button.isRolloverEnabled()) && (model.isRollover()))
          {
            icon = button.getRolloverIcon();
          }
        }
        // Any missing variant falls back to the normal icon, which is non-null in this branch.
        if (icon == null)
        {
          icon = button.getIcon();
        }
        icon.paintIcon(component, graphics, iconRect.x, iconRect.y);
      }
      else
      {
        getDefaultIcon().paintIcon(component, graphics, iconRect.x, iconRect.y);
      }
      if (text != null)
      {
        // The highlight reaches one pixel past the text on each side, e.g. text 40x14 at (20,5)
        // fills 42x16 from (19,4).
        if ((model.isSelected()) && (textRect.width > 0) && (textRect.height > 0))
        {
          graphics.setColor(selectionColor);
          graphics.fillRect(textRect.x - 1, textRect.y - 1, textRect.width + 2, textRect.height + 2);
        }
        int mnemonicIndex = button.getDisplayedMnemonicIndex();
        if (model.isEnabled())
        {
          graphics.setColor(button.getForeground());
          // Text is drawn with its baseline at the top of the text box plus the font ascent.
          BasicGraphicsUtils.drawStringUnderlineCharAt(graphics, text, mnemonicIndex, textRect.x, textRect.y + fontMetrics.getAscent());
        }
        else
        {
          graphics.setColor(disabledTextColor);
          BasicGraphicsUtils.drawStringUnderlineCharAt(graphics, text, mnemonicIndex, textRect.x, textRect.y + fontMetrics.getAscent());
        }
        if ((button.hasFocus()) && (button.isFocusPainted()) && (textRect.width > 0) && (textRect.height > 0))
        {
          // Selected buttons use the ring color from SwingUtils, and unselected ones the focus
          // color inherited from the Metal UI.
          graphics.setColor(model.isSelected() ? focusRingColor: focusColor);
          // drawRect covers width + 1, so the ring traces the outer edge of the filled highlight:
          // x - 1 through x + width.
          graphics.drawRect(textRect.x - 1, textRect.y - 1, textRect.width + 1, textRect.height + 1);
        }
      }
    }
  }

}
