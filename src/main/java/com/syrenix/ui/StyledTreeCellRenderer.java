/*
 * Tree cell renderer whose label is painted by a ToggleLabelUI; setHighlight and isHighlight
 * simply set and read that UI's checked flag.
 */
package com.syrenix.ui;

import com.syrenix.util.ToggleLabelUI;

import javax.swing.tree.DefaultTreeCellRenderer;

/** Tree cell renderer whose label can be highlighted
  */
public class StyledTreeCellRenderer extends DefaultTreeCellRenderer {

    private ToggleLabelUI ui;

    public StyledTreeCellRenderer() {
      super();
      ui = new ToggleLabelUI();
      this.setUI(ui);
    }

    public void setHighlight(boolean b) {
      ui.setChecked(b);
    }

    public boolean isHighlight() {
      return ui.isChecked();
    }

}
