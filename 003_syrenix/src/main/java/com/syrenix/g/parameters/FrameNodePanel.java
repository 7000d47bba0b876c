/*
 * Builds the editing panel for one node of a frameset tree. A frameset gets a columns/rows choice,
 * and a plain frame gets name and size fields. Every node other than the owner's root frameset
 * also gets expression tabs, a Disabled checkbox and add/delete buttons. Edits reach the
 * ElementGroup either at once (the mode radio buttons, and the name through undoable-edit events)
 * or later through applySize and the expression panels' validateInput. After most edits the panel
 * calls owner.refreshSelectedNode so that the tree shows the new getLabelText, getIcon and
 * getToolTipText values. setTreeNode must be called before the add, delete or validation handlers
 * run, because they pass treeNode to the owner.
 */
package com.syrenix.g.parameters;

import com.syrenix.util.Messages;
import com.syrenix.util.NumericDocument;
import com.syrenix.util.SwingUtils;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.gui.components.ButtonBorder;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.TabPane;
import com.syrenix.help.browser.ExpressionPanel;
import com.syrenix.element.ElementGroup;
import com.syrenix.element.Style;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  This panel displays and manipulates the Frameset and individual Frames.
 */
class FrameNodePanel extends JPanel implements ActionListener,
 UndoableEditListener {

  /*-- Member Variables ---------------------------------------------------*/

  // Other Objects
  private FramesetPanel owner;    // Frame Editor Panel
  /**
   * The edited element; wherever frame.isFrameset() is true, the code casts it to Style.
   */
  private ElementGroup frame;         // Frame Object
  /**
   * Stays null until setTreeNode is called; it is handed to the owner by selectNode, deleteNode,
   * addFrame and addFrameset.
   */
  private DefaultMutableTreeNode treeNode = null; // Linked Tree Node
  private AppContext context;
  /**
   * Stays null for the root frameset; isComplete and applySize treat null as nothing to check.
   */
  private TabPane childPanel;

  // Controls
  private JRadioButton columnsButton;     // Columns Mode Button (Frameset)
  /**
   * Both radio buttons exist only on frameset nodes and share one ButtonGroup, so mode 0 (columns)
   * and mode 1 (rows) cannot both be selected.
   */
  private JRadioButton rowsButton;        // Rows Mode Button (Frameset)

  /**
   * Null on frameset nodes, which is why undoableEditHappened checks it before copying the name.
   */
  private JTextField nameField = null;    // Name (Frame)

  private ExpressionPanel sourceField = null; // Source Expr (Frame)

  /**
   * Both builder methods create this field, so it is non-null after construction and applySize can
   * read it on any node.
   */
  private JTextField sizeField;           // Percentage (Frame/Frameset)

  /**
   * Null only for the root frameset; getIcon and getToolTipText check for null before reading it.
   */
  private ExpressionPanel conditionField = null; // Enabling Condition

  private JCheckBox disabledBox = null;   // Disabled

  /**
   * Each button stays null unless buildButtonPanel creates it for this kind of node; a null button
   * never equals an event source in actionPerformed.
   */
  private JButton addButton = null;       // Add Button (Frameset)
  private JButton addFrameButton = null;  // Add Frame (Template Frameset)
  private JButton addFramesetButton = null; // Add Frameset (Template Frameset)
  private JButton deleteButton = null;    // Delete Button (Frame/Frameset)

  /*-- Popup Menus ------------------------------------------------------*/

  private SwingUtils.ContextPopup addMenu;

  /*-- Constructor and Initializer ---------------------------------------*/

  /**
   * Constructs Frame/Frameset Panel belonging to <code>FramesetPanel</code>
   *
   * @param owner Owner/Container Panel
   * @param frame <code>FrameDef</code> instance to display
   *
   */
  FrameNodePanel(FramesetPanel owner, ElementGroup frame) {

    super();
    this.owner = owner;
    this.frame = frame;
    this.context = owner.getApp();

    // Configure Panel
    setLayout(new BorderLayout());
    setBorder(
      BorderFactory.createCompoundBorder(new ButtonBorder(),
        BorderFactory.createEmptyBorder(0, 2, 0, 0)));

    // Contained Panels
    JPanel mainPanel;

    if (frame.isFrameset()) {

      // A node that reports itself as a frameset is handled as a Style, which holds the mode
      // field.
      mainPanel = buildFramesetPanel((Style) frame);
    }
    else {

      mainPanel = buildFramePanel(frame);
    }

    add(mainPanel, BorderLayout.NORTH);

    // The root frameset is recognised by identity with owner.frameSet, and it gets only the button
    // panel.
    if (this.frame != this.owner.frameSet) {

      childPanel = new TabPane(owner);
      childPanel.setBorder(BorderFactory.createEmptyBorder(4,2,2,1));
      add(childPanel, BorderLayout.CENTER);

      // Only plain frames have a source expression; framesets get just the condition tab.
      if (!frame.isFrameset())
        childPanel.addPage(buildSourceField());

      childPanel.addPage(buildConditionField());

      JPanel southPanel = new JPanel(new BorderLayout());
      // disabledBox is created only inside buildConditionField, so the call above must run before
      // this line.
      southPanel.add(disabledBox, BorderLayout.WEST);
      southPanel.add(buildButtonPanel(), BorderLayout.EAST);

      add(southPanel, BorderLayout.SOUTH);
    }
    else {

      // Template Frameset Section
      add(buildButtonPanel(), BorderLayout.SOUTH);
    }
  }

  /**
   * Associates node with this panel
   */
  public void setTreeNode(DefaultMutableTreeNode node) {

    treeNode = node;
  }

  /**
   * @return <code>FrameDef</code> instance associated with this node.
   */
  public ElementGroup getFrame() {

    return frame;
  }

  @Override
  public String toString() {

    // Example: the root frameset gives "ROOT FRAMESET", any other frameset gives "FRAMESET", and a
    // plain frame gives "Frame".
    String str = frame.isFrameset() ?
      ((frame==owner.frameSet)? "ROOT FRAMESET" : "FRAMESET")
     : "Frame";

    return str;
  }

  /**
   * @return Text for Display on Tree Node.
   */
  String getLabelText() {

    // Example: a frameset with mode 0 gives "[columns]" and any other mode gives "[rows]"; a frame
    // named " Top " gives "Top" in double quotes, and a blank name gives "???" in double quotes.
    String str = frame.isFrameset() ?
      ((((Style) frame).mode == 0)? "[columns]" : "[rows]")
      :
      ('"' + (frame.name.trim().length() > 0? frame.name.trim() : "???" ) +
       '"');

   return str;
  }

  /**
   * @return Associated <code>ImageIcon</code> based on Configuration.
   */
  Icon getIcon() {

    Icon icon = null;

    // An icon is chosen only when a condition field exists and Messages.isBlank reports its
    // trimmed text blank; in every other case, including the root frameset, the method returns
    // null.
    if (conditionField!=null && Messages.isBlank(conditionField.getTrimmedText()))
      icon = disabledBox.isSelected() ? context.icons.selectedIcon :
       context.icons.plainIcon;

    return icon;
  }

  /**
   * @return Tooltip Text for Display on Tree Node
   */
  @Override
  public String getToolTipText() {

    StringBuffer htm = new StringBuffer();
    // Example: a frame named Top gives Frame "Top", and " (?)" is appended under the same
    // blank-condition test that getIcon uses.
    htm.append(toString()).append(' ').append(getLabelText());

    if (conditionField!=null && Messages.isBlank(conditionField.getTrimmedText()))
     htm.append(" (?)");

    return htm.toString();
  }

  /**
   * Create Frameset Configuration Panel
   */
  private JPanel buildFramesetPanel(Style frameset) {

    JPanel framesetPanel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints cst = new GridBagConstraints();
    framesetPanel.setLayout(layout);
    cst.fill = GridBagConstraints.HORIZONTAL;

    // Layout Radio Buttons
    columnsButton = new JRadioButton("Columns",
        frameset.mode == 0);
    columnsButton.addActionListener(this);
    rowsButton = new JRadioButton("Rows",
        frameset.mode == 1);
    rowsButton.addActionListener(this);
    ButtonGroup group = new ButtonGroup();
    group.add(columnsButton);
    group.add(rowsButton);

    // The first row holds the label and both radio buttons at weight 0; the empty label takes
    // REMAINDER and weight 1, so it absorbs spare width and ends the row.
    cst.gridwidth = 1;
    cst.weightx = 0;
    cst.insets = new Insets(6, 4, 2, 4);
    JLabel layoutLabel = new JLabel("Layout: ");
    layout.setConstraints(layoutLabel, cst);
    framesetPanel.add(layoutLabel);
    layout.setConstraints(columnsButton, cst);
    framesetPanel.add(columnsButton);
    layout.setConstraints(rowsButton, cst);
    framesetPanel.add(rowsButton);
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.weightx = 1;
    JLabel emptyLabel = new JLabel("");
    layout.setConstraints(emptyLabel, cst);
    framesetPanel.add(emptyLabel);

    // Size Fields
    sizeField = new JTextField(
        new NumericDocument(true), String.valueOf(frameset.getSize()), 4);

    // The size field is always created but shown only for non-root framesets, so on the root,
    // applySize reads back the unchanged stored size.
    if (frame != owner.frameSet) {

      JLabel sizeLabel = new JLabel("Size: ");
      cst.insets = new Insets(2, 4, 2, 2);
      cst.weightx = 0;
      cst.gridwidth = 1;
      layout.setConstraints(sizeLabel, cst);
      framesetPanel.add(sizeLabel);
      JPanel sizedPanel = new JPanel(new BorderLayout(2, 0));
      sizedPanel.add(sizeField, BorderLayout.WEST);
      sizedPanel.add(new JLabel("%"), BorderLayout.CENTER);
      cst.weightx = 1;
      cst.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(sizedPanel, cst);
      framesetPanel.add(sizedPanel);
    }

    return framesetPanel;
  }

  /**
   * Create Frame Configuration Panel
   */
  private JPanel buildFramePanel(ElementGroup frame) {

    JPanel framePanel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints cst = new GridBagConstraints();
    framePanel.setLayout(layout);
    cst.fill = GridBagConstraints.HORIZONTAL;

    // Name Fields
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.weightx = 0;
    nameField = new JTextField(frame.name);
    // Each typed edit fires undoableEditHappened, which copies the trimmed name into frame.name at
    // once.
    nameField.getDocument().addUndoableEditListener(this);
    JLabel nameLabel = new JLabel("Name:");
    cst.insets = new Insets(8, 4, 4, 4);    // All Around insets
    cst.weightx = 0;
    cst.gridwidth = 1;
    layout.setConstraints(nameLabel, cst);
    framePanel.add(nameLabel);
    cst.weightx = 1;
    cst.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(nameField, cst);
    framePanel.add(nameField);

    // Size Percentage Field
    sizeField = new JTextField(
        new NumericDocument(true), String.valueOf(frame.getSize()),
          4);
    // The size row is built the same way: label and field at weight 0, then a "%" label with
    // REMAINDER and weight 1 to fill the rest.
    JLabel sizeLabel = new JLabel("Size: ");
    cst.insets = new Insets(2, 4, 2, 2);
    cst.weightx = 0;
    cst.gridwidth = 1;
    layout.setConstraints(sizeLabel, cst);
    framePanel.add(sizeLabel);
    cst.weightx = 0;
    cst.gridwidth = 1;
    layout.setConstraints(sizeField, cst);
    framePanel.add(sizeField);
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.weightx = 1;
    JLabel percentLabel = new JLabel("%");
    cst.insets = new Insets(2, 0, 2, 2);
    layout.setConstraints(percentLabel, cst);
    framePanel.add(percentLabel);

    return framePanel;
  }

  /**
   * Create Source Expression Field Panel.
   */
  private SettingsPanel buildSourceField() {

    // An anonymous subclass binds this panel's compile check and write-back to the frame's
    // sourceExpression.
    sourceField = new ExpressionPanel(owner.getApp(),"Source Expression") {

     @Override
     public String getTabId() {
      return ("03101504" +
             getHelpTopic());
     }

     /**
      * Tests that the expression compiles.
      */
     @Override
     public boolean isEnabledInTab() {

      try {

        // editor is inherited from ExpressionPanel; if compiling succeeds, the tab counts as
        // enabled.
        editor.compile();
        return true;

      } catch(Exception exc) {

        // On a failed compile, this node is selected in the owner so the user sees which frame is
        // meant, and the user's answer to confirm becomes the result.
        owner.selectNode(treeNode);
        String s = Messages.format("%1%\n\nThe template with this expression may not work!\nWould you like to save it anyway?",
         exc.getMessage());
        return confirm(editor,s);
      }
     }

     @Override
     public boolean validateInput() {
      boolean changed = false;
      // The trimmed text is compared with the stored expression, so the method returns true only
      // when it actually writes a new value.
      String s = editor.getText().trim();
      if (!s.equals(frame.sourceExpression)) {
        frame.sourceExpression = s;
        changed = true;
      }
      return changed;
     }
    };

    // The panel is seeded with the current expression, expects a string-typed result, and uses the
    // owner's current data context.
    sourceField.setSourceText(frame.sourceExpression);
    sourceField.setClass(FlexQueryTypes.STRING_CLASS);
    sourceField.setExpression("Invalid Source Expression");
    sourceField.setDataContext(owner.getDataContext());

    return sourceField;
  }

  /**
   * Create Enabling Condition/Disabled Field Panel.
   */
  private SettingsPanel buildConditionField() {

    conditionField = new ExpressionPanel(owner.getApp(),"Enabling Condition") {
     @Override
     public String getTabId() {
      return ("03101504" +
             getHelpTopic());
     }
     /**
      * Tests that the expression compiles.
      */
     @Override
     public boolean isEnabledInTab() {

      try {

        // Do not compile for disabled frame!
        if (!disabledBox.isSelected())
          editor.compile();

        return true;

      } catch(Exception exc) {

        owner.selectNode(treeNode);
        String s = Messages.format("%1%\n\nThe template with this expression may not work!\nWould you like to save it anyway?",
         exc.getMessage());
        return confirm(editor,s);
      }
     }

     @Override
     public boolean validateInput() {

      boolean changed = false;

      if (disabledBox.isSelected()!=frame.isRequired()) {
        frame.setHidden(disabledBox.isSelected());
        changed = true;
      }

      // Unlike the source field, the condition text is compared and stored without trimming.
      String s = editor.getText();

      if (!s.equals(frame.getDescription())) {
        frame.setCondition(s);
        changed = true;
      }
      return changed;
     }
    };

    conditionField.setSourceText(frame.getDescription());
    conditionField.setClass(FlexQueryTypes.BOOLEAN_CLASS);
    conditionField.setExpression("Invalid Expression for Enabling Condition");
    conditionField.setDataContext(owner.getDataContext());
    // Typing in the condition editor fires undoableEditHappened, which refreshes the tree node so
    // its icon and tooltip follow the condition text.
    conditionField.getEditor().addUndoableEditListener(this);

    // Disabled Button
    disabledBox = new JCheckBox("Disabled", frame.isRequired());
    disabledBox.addActionListener(this);

    return conditionField;
  }

  /**
   * Create Add Popup Menu
   */
  private void buildAddMenu() {

    // Each menu item carries an action command that actionPerformed matches when no button is the
    // source.
    addMenu = new SwingUtils.ContextPopup();

    JMenuItem item = new JMenuItem("Add Frame");
    item.setActionCommand("Add Frame");
    item.addActionListener(this);
    addMenu.add(item);

    item = new JMenuItem("Add Frameset");
    item.setActionCommand("Add Frameset");
    item.addActionListener(this);
    addMenu.add(item);
  }

  /**
   * Create Button Panel
   *
   * @return Button Panel.
   */
  private JPanel buildButtonPanel() {

    // The root gets Add Frame and Add Frameset buttons with no Delete; other framesets get an Add
    // popup button plus Delete; plain frames get only Delete.
    if (frame == owner.frameSet) {       // Root Frameset
      addFrameButton = new JButton("Add Frame");
      addFramesetButton = new JButton("Add Frameset");

    } else {              // Any Other Frameset

      if (frame.isFrameset()) {

        buildAddMenu();
        addButton = new JButton("Add") {
          @Override
          protected void processKeyEvent(KeyEvent e) {
            // While the popup is open, key events are forwarded to it, so the keyboard keeps
            // driving the menu while the button has focus.
            if (addMenu.isVisible())
              addMenu.processKeyEvent(e);
            else
              super.processKeyEvent(e);
          }
        };
      }

      deleteButton = new JButton("Delete");
    }

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // The array may hold nulls; the loop skips them and gives each created button the same margin
    // and this listener.
    JButton[] buttons = new JButton[] {
      addButton, addFrameButton, addFramesetButton, deleteButton
    };

    Insets btnInsets = new Insets(1,8,1,8); // Compact insets for buttons
    for (int i = 0;i<buttons.length ;++i) {
      JButton button = buttons[i];
      if (button != null) {
        button.setMargin(btnInsets);
        button.addActionListener(this);
        buttonPanel.add(button);
      }
    }
    return buttonPanel;
  }

  /**
   * Refresh data context for expression fields.
   */
  void refreshExpressions() {

    // Only the expression panels that were built receive the owner's current data context.
    if (sourceField != null) {
      sourceField.setDataContext(owner.getDataContext());
    }

    if (conditionField != null) {
      conditionField.setDataContext(owner.getDataContext());
    }
  }

  /*-- ActionListener Interface ------------------------------------------*/

  public void actionPerformed(ActionEvent e) {

    // Events are dispatched by identity of their source, and each handled branch returns so that
    // later checks are skipped.
    Object source = e.getSource();

    // Maintain Radio Buttons for Frameset only
    if (source == columnsButton) {
      ((Style) frame).mode = 0;
      owner.refreshSelectedNode();
      return;
    }

    if (source == rowsButton) {
      ((Style) frame).mode = 1;
      owner.refreshSelectedNode();
      return;
    }

    // Add Frame/Frameset to Frameset
    if (source == addButton) {
      // The popup opens against addButton, with the negative of its own preferred height passed as
      // the vertical offset.
      SwingUtils.showBelow(addMenu,addButton,0,-addMenu.getPreferredSize().height);
      return;
    }

    // Delete Frame/Frameset
    if (source == deleteButton) {
      owner.deleteNode(treeNode, true);
      return;
    }

    // Disabled Button
    if (source == disabledBox) {
      // Toggling Disabled only refreshes the tree; the flag reaches the frame later through
      // validateInput.
      owner.refreshSelectedNode();
      return;
    }

    // Command Name process below
    String cmd = e.getActionCommand();

    // Frame Creation
    if (source==addFrameButton || cmd=="Add Frame") {
      // This branch is reached from the root's Add Frame button or from the popup item with the
      // "Add Frame" command; a new empty element is added under this node.
      ElementGroup child = new ElementGroup();
      owner.addFrame(treeNode, child);
    }

    // Frameset Creation
    else if (source==addFramesetButton || cmd=="Add Frameset") {
      Style child = new Style();
      owner.addFrameset(treeNode, child);
    }
  }

  /*-- UndoableEditListener Interface ------------------------------------*/

  public void undoableEditHappened(UndoableEditEvent e) {

    // Only edits to the name document update frame.name; edits in the condition editor just
    // trigger the refresh.
    if (nameField != null && e.getSource()==nameField.getDocument())
      frame.name = nameField.getText().trim();

    owner.refreshSelectedNode();
  }

  boolean isDisabled() {

    // The root frameset has no checkbox, so it always reports false.
    return (disabledBox != null && disabledBox.isSelected());
  }

  /**
   * @return true if either the frame is completed for input, or none are
   *  required (as for the root frameset)
   */
  public boolean isComplete() {

    // With no child tabs, as on the root frameset, the node counts as complete.
    return (childPanel == null || childPanel.isComplete());
  }

  public boolean applySize() {

    boolean result = false;
    // Example: text "25" against a stored size of 30 calls setSize(25) and returns true; empty or
    // non-numeric text throws NumberFormatException and leaves the size unchanged.
    String s = sizeField.getText();

    try {
      int val = Integer.parseInt(s);

      if (frame.getSize() != val) {
        frame.setSize(val);
        result = true;
      }
    }
    catch(NumberFormatException exc) {}

    // The method also returns true when childPanel.allPagesComplete() reports true, even if the
    // size did not change.
    if (childPanel != null && childPanel.allPagesComplete())
      result = true;

    return result;
  }

}
