/*
 * An abstract element panel that shows its element as a styled label inside a column-layout panel.
 * createContentComponent creates the label and the layout, and it must run before afterInit,
 * updateLayout or reload, since all three use those fields. afterInit fills the label with the
 * element's kind name. updateLayout applies the element's format and cell spacing, and reload runs
 * it before the base reload. updateBorderState recolours the edge border that the label's border
 * wraps.
 */
package com.syrenix.editor;

import com.syrenix.element.BaseElement;
import com.syrenix.element.BorderFormat;
import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.StyledLabel;
import com.syrenix.util.ColumnLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

abstract class HeaderFooterPane
    extends ElementPanel {

  private AccentBorder        edgeBorder =
      new AccentBorder();

  /**
   * Wraps edgeBorder, so recolouring edgeBorder in updateBorderState changes the label's outline;
   * the inner empty border adds one pixel on the left and right.
   */
  protected Border            contentBorder =
      BorderFactory.createCompoundBorder(
          edgeBorder,
          BorderFactory.createEmptyBorder(0, 1, 0, 1)
          );


  private StyledLabel         textLabel;

  private ColumnLayout        cellLayout;




  HeaderFooterPane() {
    super();
  }


  protected void initialize(
      ParagraphPanel controlPanel,
      BorderFormat control) {

    super.initialize(controlPanel, control);
  }


  protected JComponent createContentComponent() {

    // The label covers the content, so this panel listens to it directly for mouse and motion
    // events.
    textLabel = new StyledLabel();
    textLabel.setBorder(contentBorder);
    textLabel.addMouseListener(this);
    textLabel.addMouseMotionListener(this);

    cellLayout = new ColumnLayout();

    JPanel labelPanel = new JPanel(cellLayout);
    labelPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    labelPanel.setOpaque(false);
    labelPanel.add(textLabel);

    return labelPanel;
  }



  protected String getLabelText() {
    return BaseElement.KIND_NAMES[element.
        getKind()];
  }


  protected void afterInit() {

    String  text = getLabelText();
    // A null or empty kind name becomes a single space, so the label still measures a line of
    // text.
    if (text == null || text.length() == 0) {
      text = " ";
    }
    textLabel.setText(text);
  }




  protected void updateLayout() {


    textLabel.applyStyle(element.getFormat());
    // getCellWidth and getCellHeight must be valid indexes into these arrays.
    cellLayout.setSpacing(ColumnLayout.SPACINGS[getCellWidth()]);
    cellLayout.setGap(
        ColumnLayout.GAPS[getCellHeight()]
        );
  }


  void reload(boolean sync) {

    // Format and spacing are set first, so the base reload works with current layout values.
    updateLayout();
    super.reload(sync);
  }



  protected void updateBorderState() {


    edgeBorder.setColor(
        element.getFormat(),
        37748736
        );
    // For format type 8 the border state is cleared rather than computed by the base panel.
    if (element.getFormatType() == 8) {
      borderState.clear();
    }else {
      super.updateBorderState();
    }
  }

}
