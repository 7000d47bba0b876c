package com.syrenix.ui;

import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

/** A styled radio button.
  */
public class StyledRadioButton extends JRadioButton implements MouseListener {

    public StyledRadioButton(String text, Icon icon) {
      super(text, icon);
      this.setUI(new RadioButtonUI());
      addMouseListener(this);
    }

    /**
     * Selects on press instead of waiting for a full click. It only ever selects and never
     * deselects.
     */
    public void mousePressed(MouseEvent e) {
      // select the button as soon as the left mouse button is pressed
      if (SwingUtilities.isLeftMouseButton(e))  setSelected(true);
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    

    // custom UI for the radio button (paints a selection background behind the text of a selected button)
    private static class RadioButtonUI extends MetalRadioButtonUI {

      private Color selectionBackground;
      private Color focusRingColor;

      RadioButtonUI() {
        selectionBackground = UIManager.getColor("Menu.selectionBackground");
        focusRingColor = SwingUtils.getFocusRingColor();
      }

      /**
       * Replaces the Metal painting with the same icon-then-text layout, adding a filled
       * background behind the text of a selected button.
       */
      public synchronized void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        Dimension size = c.getSize();

        Font f = c.getFont();
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();

        Rectangle vr = new Rectangle(size);
        Rectangle ir = new Rectangle();
        Rectangle tr = new Rectangle();

        // calculate and store component dimensions
        Insets insets = c.getInsets();
        vr.x += insets.left;
        vr.y += insets.top;
        // vr.x already holds insets.left here. For example, width 100 with insets left 2 and right
        // 3 gives x 2 and width 95.
        vr.width -= insets.right + vr.x;
        vr.height -= insets.bottom + vr.y;

        // calculate dimensions of all component parts
        Icon icon = b.getIcon();

        // Fills ir and tr and returns the text, possibly clipped. When no icon is set, the default
        // icon is used for layout, so the text is placed the same way either way.
        String text = SwingUtilities.layoutCompoundLabel(
            c, fm, b.getText(), (icon != null) ? icon : getDefaultIcon(),
            b.getVerticalAlignment(), b.getHorizontalAlignment(),
            b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
            vr, ir, tr, b.getIconTextGap());

        // if component is "opaque", then first fill background
        if (b.isOpaque()) {
          g.setColor(b.getBackground());
          g.fillRect(0, 0, size.width, size.height);
        }

        // then paint icon onto it
        if (icon != null) {
          // choose icon to draw with changing state
          if (!model.isEnabled()) {
            // State-specific icons are looked up only when a custom icon is set; otherwise the
            // default icon is drawn for every state.
            icon = model.isSelected()? b.getDisabledSelectedIcon() : b.getDisabledIcon();
          }
          else if (model.isPressed() && model.isArmed()) {
            icon = b.getPressedIcon();
            if (icon == null)
              icon = b.getSelectedIcon();
          }
          else if (model.isSelected()) {
            if (b.isRolloverEnabled() && model.isRollover()) {
              icon = b.getRolloverSelectedIcon();
              if (icon == null)  icon = b.getSelectedIcon();
            }
            else
              icon = b.getSelectedIcon();
          }
          else if (b.isRolloverEnabled() && model.isRollover()) {
            icon = b.getRolloverIcon();
          }

          // Falls back when the icon for the current state is not set.
          if (icon == null) {
            // as last case - use ordinary icon
            icon = b.getIcon();
          }

          // draw icon
          icon.paintIcon(c, g, ir.x, ir.y);
        }
        else {
          getDefaultIcon().paintIcon(c, g, ir.x, ir.y);
        }

        // then draw text (if any)
        if (text != null) {
          // draw background for selected text
          if (model.isSelected() && tr.width > 0 && tr.height > 0) {
            g.setColor(selectionBackground);
            // The fill reaches 1 px beyond the text rectangle on every side.
            g.fillRect(tr.x-1,tr.y-1,tr.width+2,tr.height+2);
          }
            
          // draw text for enabled or disabled button
          int mnemIndex = b.getDisplayedMnemonicIndex();
          if (model.isEnabled()) {
            g.setColor(b.getForeground());
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex,tr.x, tr.y + fm.getAscent());
          }
          else {
            g.setColor(disabledTextColor);
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex,tr.x, tr.y + fm.getAscent());
          }

          // paint focus rect around text (when focused)
          if (b.hasFocus() && b.isFocusPainted() && tr.width > 0 && tr.height > 0) {
            // drawRect with width+1 outlines the same pixels as the fill above, from tr.x-1 to
            // tr.x+tr.width. Selected buttons use focusRingColor, others the inherited focusColor.
            g.setColor(model.isSelected()?  focusRingColor : focusColor);
            g.drawRect(tr.x-1,tr.y-1,tr.width+1,tr.height+1);
          }
        }
      }
    }

}
