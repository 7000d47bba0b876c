/*
 * Lets the user choose whether call output goes into the current document (mode 1) or a separate
 * document (mode ZERO), and keeps that choice in outputMode until isDataValid writes it back to
 * the shared OutputSettings. createModePanel runs from the constructor before the sub-pages are
 * built, and it reads the stored mode first. Every mode switch, whether by radio button, paste or
 * reset, updates the same three things: whether the separate-output page is enabled, the
 * output-directory state of the associated-files page, and an "output_allowed" event fired through
 * the parent dialog. Copy and paste carry the mode through the application clipboard under the
 * page id.
 */
package com.syrenix.callparam;

import com.syrenix.ui.TabContainer;
import com.syrenix.element.OutputSettings;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class OutputSettingsPanel extends TabContainer implements ActionListener
{
  /**
   * Key under which copySettings stores this page's state on the application clipboard and under
   * which canPaste and pasteSettings look it up; it is also returned as the display name.
   */
  public static final String OUTPUT_PAGE_ID = "03101507";

  private CallSettingsDialog parent;
  OutputSettings settings;

  private OutputFilePanel separateOutputPanel;
  private AssociatedFilesPage thisDocumentPanel;

  /**
   * Current choice: 1 means "This Document" and ZERO means "Separate Document". Only isDataValid
   * writes it into settings.
   */
  int outputMode;
  private JRadioButton thisDocumentButton;
  private JRadioButton separateDocumentButton;

  private final static int ZERO = 0;

  public OutputSettingsPanel(CallSettingsDialog parent) {
    super(parent.getApplication(), "Output Settings");
    this.parent = parent;
    this.settings = parent.template;

    // createModePanel must run before the sub-pages are built, because it sets outputMode, which
    // the two enable checks below read.
    add(createModePanel(), BorderLayout.NORTH);
    add(Box.createVerticalStrut(350), BorderLayout.EAST);

    separateOutputPanel = new OutputFilePanel(this);
    separateOutputPanel.setEnabled(outputMode == ZERO);
    removeTab(separateOutputPanel);

    thisDocumentPanel = new AssociatedFilesPage(this);
    setTabEnabled(thisDocumentPanel, outputMode == 1);
  }

  public String getDisplayName() {
    return OUTPUT_PAGE_ID;
  }

  private JPanel createModePanel() {
    outputMode = settings.getOutputType();
    int scope = settings.getOwner().getTemplate().getTemplateType();
    if (outputMode == 1 && scope == 1)
      outputMode = ZERO;

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, ZERO));
    ButtonGroup group = new ButtonGroup();
    thisDocumentButton = new JRadioButton("This Document", outputMode == 1);
    thisDocumentButton.addActionListener(this);
    thisDocumentButton.setEnabled(scope != 1);
    group.add(thisDocumentButton);
    p1.add(thisDocumentButton);
    separateDocumentButton = new JRadioButton("Separate Document", outputMode == ZERO);
    separateDocumentButton.addActionListener(this);
    separateDocumentButton.setEnabled(settings.getOwner().getKind() == 5);
    group.add(separateDocumentButton);
    p1.add(separateDocumentButton);

    JPanel p = new JPanel(new BorderLayout(6, ZERO));
    p.setBorder(new EmptyBorder(8, 3, 4, 2));
    p.add(new JLabel("Output into:"), BorderLayout.WEST);
    p.add(p1, BorderLayout.CENTER);
    return p;
  }


  //==== ACTION LISTENER

  public void actionPerformed(ActionEvent a) {
    Object src = a.getSource();

    // These steps are repeated in case 1 of pasteSettings and in resetSettings, so keep all three
    // in step when changing any of them.
    if (src == thisDocumentButton) {
      outputMode = 1;
      separateOutputPanel.setEnabled(false);
      tabs.selectTab(thisDocumentPanel);
      thisDocumentButton.requestFocus();
      thisDocumentPanel.updateOutputDirState(outputMode);
      parent.fireEventValue("output_allowed", Boolean.TRUE);

    } else if (src == separateDocumentButton) {
      outputMode = ZERO;
      separateOutputPanel.setEnabled(true);
      thisDocumentPanel.updateOutputDirState(outputMode);
      parent.fireEventValue("output_allowed", Boolean.FALSE);

    } else {
      super.actionPerformed(a);
    }
  }

  //==== SETTINGS PANEL

  public boolean isDataValid() {
    // Returns true when this page's mode or the inherited tab content changed. The mode is written
    // into settings as a side effect, so calling this commits the choice.
    boolean changed = false;
    if (outputMode != settings.getOutputType()) {
      settings.setOutputType(outputMode);
      changed = true;
    }
    // The inherited check runs even when the mode already changed, so the inherited tabs commit
    // their data as well.
    boolean c2 = super.isDataValid();
    if (c2)
      changed = true;
    return changed;
  }

  public void copySettings() {

    StateStore data = new StateStore();

    application.getClipboard().putAttribute(OUTPUT_PAGE_ID, data);

    // Slot ZERO holds the mode; pasteSettings reads it back from the same slot.
    data.put(ZERO, outputMode);

    super.copySettings();
  }

  public boolean canPaste() {

    return application.getClipboard().hasAttribute(OUTPUT_PAGE_ID);
  }

  public void pasteSettings() {

    StateStore data = (StateStore)application.getClipboard().getAttribute(OUTPUT_PAGE_ID);

    // When nothing was copied or checkStockChanges refuses, nothing changes, and the inherited
    // paste is skipped as well.
    if (data == null || !application.checkStockChanges(this))

      return;

    outputMode = data.getInt(ZERO);

    // A value other than ZERO or 1 matches neither case: outputMode is set, but the buttons and
    // sub-pages stay as they were.
    switch (outputMode) {
    case ZERO:
      separateDocumentButton.setSelected(true);
      separateOutputPanel.setEnabled(true);
      thisDocumentPanel.updateOutputDirState(outputMode);
      parent.fireEventValue("output_allowed", Boolean.FALSE);
      break;
    case 1:
      thisDocumentButton.setSelected(true);
      separateOutputPanel.setEnabled(false);
      tabs.selectTab(thisDocumentPanel);
      thisDocumentPanel.updateOutputDirState(outputMode);
      parent.fireEventValue("output_allowed", Boolean.TRUE);
      break;
    }

    super.pasteSettings();
  }

  public void resetSettings() {

    // Reset moves to "This Document" only when it is not already chosen and its button is enabled;
    // otherwise the mode is left alone.
    if (outputMode != 1 && thisDocumentButton.isEnabled()) {

      outputMode = 1;

      thisDocumentButton.setSelected(true);

      separateOutputPanel.setEnabled(false);

      tabs.selectTab(thisDocumentPanel);

      thisDocumentPanel.updateOutputDirState(outputMode);

      parent.fireEventValue("output_allowed", Boolean.TRUE);
    }

    super.resetSettings();
  }

  public boolean canCopy() {

    // Copy is offered whenever the inherited tabs allow it or "Separate Document" is selected.
    return super.canCopy() || !thisDocumentButton.isSelected();
  }
}
