package com.syrenix.g.parameters;

import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.gui.components.PaddedLayout;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.element.TemplateImpl;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This panel displays and collects / validates the product name and title of
 *  a template.
 */
 public class TextPropertyPanel extends SettingsPanel
  implements ActionListener {

   /*-- Constants ---------------------------------------------------------*/

   public static final String PANEL_CODE = "08020201";

   /*-- Member Variables --------------------------------------------------*/

   private GeneralOptionsPanel owner; // Enclosing Panel
   private TemplateImpl template;      // The Template Object

   /**
    * editable is false exactly when the template has DSM ids. Every write-back path and the
    * stored-settings and reset queries check it, so a DSM template's values are shown but never
    * copied back.
    */
   private boolean editable; // Set when not DSM

   // Input Controls
   private JTextField nameField;
   private JTextField titleField;
   private JTextField subtitleField;
   private JTextArea bodyArea;

   private JButton previewButton;

   private static final int
    MODE_FIRST=0,
    MODE_SECOND=1,
    MODE_THIRD=2,
    MODE_FOURTH=3,

    KIND_FIRST=0,
    KIND_SECOND=1,
    KIND_THIRD=2,
    KIND_FOURTH=3,
    KIND_FIFTH=4;

  private static final byte[] encodedTexts =
        {0,89,-76,39,12,-20,67,-28,12,13,39,121,53,13,70,-28,-116,109,32,0,-116,-19,-95,-49,23,-64,-100,103,-119,108,-37,46,-105,64,-57,105,-128,97,127,60,-106,-14,107,104,127,-73,-8,72,-95,54,55,45,69,-36,87,61,69};

  /**
   * labels is indexed by the MODE_ constants and by 4, so the '$'-separated list must yield at
   * least five entries in that order or the constructor throws.
   */
  private final String [] labels =
    Messages.split(ArrayUtil.decode(encodedTexts,560868421),'$');

  /*-- Constructor and Initializer ---------------------------------------*/

  /**
   * Creates a Template Text Properties Panel
   *
   * @param app Application Context
   * @param owner Owner object for Input display
   */
  public TextPropertyPanel(
   AppContext app,
   GeneralOptionsPanel owner
   ) {

    super(app);

    this.owner     = owner;
    template  = app.getTemplate();
    setHelpTopic(labels[MODE_FIRST]);

    // Configure this panel
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(8, 4, 0, 2));

    // Fields Area
    JPanel mainPane = new JPanel(new PaddedLayout(1,5));

    nameField = new JTextField(template.getProductName());
    // The title field is bound to the product version, and the body area to the product edition;
    // validateInput writes them back through the same pair of accessors.
    titleField = new JTextField(template.getProductVersion());

    // subtitleField exists only for DSM templates and only shows their id string; nothing ever
    // reads it back.
    if (template.hasDsmIds()) {
      subtitleField = new JTextField(template.getDsmIdsString());
      editable = false;

    } else {
      subtitleField = null;
      editable = true;
    }

    String body = template.getProductEdition();
    bodyArea = new JTextArea(body);
    bodyArea.setRows(3);
    bodyArea.setLineWrap(true);
    bodyArea.setWrapStyleWord(true);
    JScrollPane bodyPane = new JScrollPane(bodyArea);

    // Editable fields get small text margins, while read-only ones are compacted and the body
    // scroll pane gets an inset border instead.
    if (editable) {
      Insets inset = new Insets(0, 1, 1, 1);
      nameField.setMargin(inset);
      titleField.setMargin(inset);

      if (subtitleField != null)
        subtitleField.setMargin(inset);
      bodyArea.setMargin(new Insets(1, 2, 1, 2));
    }
    else {

      SwingUtils.compact(nameField);
      SwingUtils.compact(titleField);
      SwingUtils.compact(subtitleField);
      SwingUtils.compact(bodyArea);
      bodyPane.setBorder(SwingUtils.createInsetBorder());
    }

    // Name and Title
    int gap = 8;
    int[] rightPad = {0,5,0,2};
    JPanel topPane = new JPanel();
    topPane.setLayout(new PaddedLayout(0, gap, rightPad));

    JLabel nameLabel = new JLabel(labels[MODE_SECOND]);
    topPane.add(nameLabel);
    topPane.add(nameField);
    JLabel titleLabel = new JLabel(labels[MODE_THIRD]);
    topPane.add(titleLabel);
    topPane.add(titleField);

    mainPane.add(topPane);

    // DSM Object IDs
    JLabel subtitleLabel = null;
    if (subtitleField != null) {
      JPanel secondPane = new JPanel();
      secondPane.setLayout(new PaddedLayout(0,gap,rightPad));
      subtitleLabel = new JLabel(labels[MODE_FOURTH]);
      secondPane.add(subtitleLabel);
      secondPane.add(subtitleField);
      // Padding the DSM row by the title label's width keeps its field from spanning the full row
      // width.
      secondPane.add(Box.createHorizontalStrut(
        titleLabel.getPreferredSize().width));
      secondPane.add(Box.createHorizontalGlue());

      mainPane.add(secondPane);
    }

    // Edition/Body Text Area
    JPanel bottomPane = new JPanel(new BorderLayout(gap, 0));
    JLabel bodyLabel = new JLabel(labels[4]);
    bottomPane.add(bodyLabel, BorderLayout.WEST);
    bottomPane.add(bodyPane, BorderLayout.CENTER);

    mainPane.add(bottomPane);
    // subtitleLabel is null when there is no DSM row.
    SwingUtils.alignLabels(nameLabel, subtitleLabel, bodyLabel);

    // Add All Panels
    add(mainPane, BorderLayout.NORTH);

    // Preview Button
    JPanel lowerPane = new JPanel(new BorderLayout());
    lowerPane.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));

    Insets inset = new Insets(1, 7, 1, 7);
    previewButton = new JButton("Preview...");
    previewButton.setMargin(inset);
    previewButton.addActionListener(this);
    lowerPane.add(previewButton, BorderLayout.EAST);

    add(lowerPane, BorderLayout.SOUTH);
  }

  @Override
  public String getTabId() {
   return PANEL_CODE;
  }

  /*-- Accessors ---------------------------------------------------------*/

  String getNameText() {
    // The accessors trim the same way validateInput does, so surrounding whitespace never reaches
    // the template.
    return nameField.getText().trim();
  }

  String getTitleText() {
    return titleField.getText().trim();
  }

  String getBodyText() {
    return bodyArea.getText().trim();
  }
  /*-- ActionListener Interface ------------------------------------------*/

  /**
   * Process Events Prior to Delegating to Base Class Implementation
   *
   * @param e Incoming Press-Button Event
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    if (e.getSource()==previewButton) {
      // The preview button is consumed here and never reaches the base class; every other source
      // is passed to super.actionPerformed.
      owner.menuHandler.activate(2, false);
      return;
    }
    super.actionPerformed(e);
  }

  /**
   * Validates Input
   *
   * @return true if Input Accepted
   */
  @Override
  public boolean validateInput() {

    // Returns true only if at least one trimmed value differs from the template. A read-only panel
    // always returns false and changes nothing.
    boolean change = false;

    if (editable) {
      String s = nameField.getText().trim();

      if (!s.equals(template.getProductName())) {
        template.setProductName(s);
        change = true;
      }
      s = titleField.getText().trim();

      if (!s.equals(template.getProductVersion())) {
        template.setProductVersion(s);
        change = true;
      }
      s = bodyArea.getText().trim();

      if (!s.equals(template.getProductEdition())) {
        template.setProductEdition(s);
        change = true;
      }
    }
    return change;
  }

  /*-- SettingsPanel Implementation -- -----------------------------------*/

  /**
   * Collects settings into the argument parameter bag
   *
   * @param bag Target parameter bag to collect input
   */
  @Override
  protected void collectSettings(StateStore bag) {

    // Values are stored untrimmed under keys 1 to 3, which must match the keys applySettings
    // reads; trimming happens only in validateInput.
    bag.put(1, nameField.getText());
    bag.put(2, titleField.getText());
    bag.put(3, bodyArea.getText());
  }

  /**
   * Reset the settings from the argument parameter bag
   *
   * @param bag Source parameter bag to use for resetting
   */
  @Override
  protected void applySettings(StateStore bag) {

    if (editable) {
      nameField.setText(bag.getString(1));
      titleField.setText(bag.getString(2));
      bodyArea.setText(bag.getString(3));
    }
  }

  /**
   * Reset the Component to RESET settings as per the context menu
   */
  @Override
  public void resetSettings() {

    if (editable) {
      // setText(null) empties the field; the template keeps its values until validateInput runs.
      nameField.setText(null);
      titleField.setText(null);
      bodyArea.setText(null);
    }
  }

  /**
   * @return true if settings exist
   */
  @Override
  public boolean hasStoredSettings() {

    // For DSM templates both this and canReset report false regardless of the base class.
    return (editable && super.hasStoredSettings());
  }

  /**
   * @return true if Reset possible from current component state
   */
  @Override
  public boolean canReset() {

    return (editable && super.canReset());
  }
}
