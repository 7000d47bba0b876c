package com.syrenix.ui;

import com.syrenix.section.ControlBase;
import com.syrenix.section.SectionElement;
import com.syrenix.gui.components.EdgeStyleBorder;
import com.syrenix.gui.components.ScriptLabel;
import com.syrenix.util.ColumnLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Cell panel that shows a single styled text label inside a padded edge border.
 */
abstract class AbstractLabelPanel
    extends CellPanel {

  private EdgeStyleBorder     edgeBorder =
      new EdgeStyleBorder();

  /**
   * Wraps edgeBorder, so style changes made in updateBorderState appear on the label without
   * replacing its border.
   */
  protected Border            paddedBorder =
      BorderFactory.createCompoundBorder(
          edgeBorder,
          BorderFactory.createEmptyBorder(0, 1, 0, 1)
          );


  private ScriptLabel         textLabel;

  private ColumnLayout        cellLayout;




  AbstractLabelPanel() {
    super();
  }


  protected void initialize(
      ControlPanel controlPanel,
      ControlBase control) {

    super.initialize(controlPanel, control);
  }


  protected JComponent createContent() {

    textLabel = new ScriptLabel();
    textLabel.setBorder(paddedBorder);
    textLabel.addMouseListener(this);
    textLabel.addMouseMotionListener(this);

    cellLayout = new ColumnLayout();

    JPanel labelPanel = new JPanel(cellLayout);
    labelPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    labelPanel.setOpaque(false);
    labelPanel.add(textLabel);

    return labelPanel;
  }



  /**
   * Defaults to the element type's label. Subclasses may supply other text.
   */
  protected String getDisplayText() {
    return SectionElement.TYPE_LABELS[model.
        getTypeIndex()];
  }


  protected void refreshContent() {

    String  text = getDisplayText();
    // Null or empty text is replaced by one space, so the label never shows empty text.
    if (text == null || text.length() == 0) {
      text = " ";
    }
    textLabel.setText(text);
  }




  protected void refreshLayout() {


    textLabel.load(model.getFormat());
    // getInnerSpacing and getTrailingSpacing must be valid indexes into these arrays.
    cellLayout.setSpacing(ColumnLayout.SPACINGS[getInnerSpacing()]);
    cellLayout.setGap(
        ColumnLayout.GAPS[getTrailingSpacing()]
        );
  }


  /**
   * Layout and format are reloaded before the base state is applied.
   */
  void applyState(boolean sync) {

    refreshLayout();
    super.applyState(sync);
  }



  protected void updateBorderState() {


    edgeBorder.setStyle(
        37748736,
        model.getFormat()
        );
    // For format kind 8 the border state is cleared instead of being computed by the base class.
    if (model.getFormatKind() == 8) {
      borderState.clear();
    }else {
      super.updateBorderState();
    }
  }

}
