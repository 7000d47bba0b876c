/*
 * Modal dialog that creates or edits one sort subkey. The user picks a data source, either a
 * formula expression or location paths, each shown on its own card. Whenever the input changes, a
 * fresh key is built from the active source; its type name appears in a read-only field, and the
 * ordering panel's case option follows its result type. canConfirm validates only the active
 * source, and canApply replaces the subkey with a newly built one for getSubkey to return.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamConstants;
import com.syrenix.generator.element.SortKey;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.typetree.PathSelectorPanel;
import com.syrenix.ui.BaseDialog;
import com.syrenix.path.LocationPath;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SubkeyDialog extends BaseDialog 
    implements ActionListener
{
  private ElementType contextType;

  private SortKey subkey;

  private SortingOptionsPanel orderingPanel;


  /** available source types: 0 = expression, 2 = location paths */
  private int[] SOURCE_TYPES = {
    0,
    2
  };

  /**
   * Starts as the edited key's kind and is changed only by the source buttons.
   */
  private int sourceType; // current

  private JRadioButton[] sourceButtons;

  private CardLayout sourceCardLayout;

  private JPanel sourceCardPanel;

  private PathSelectorPanel locationPanel;

  private ExpressionEditorPanel formulaPanel = null;

  private JTextField subkeyTypeField;


  public SubkeyDialog(NodeState nodeState, SortKey subkey,
    ElementType contextType)
  {
    super(nodeState.getHostDialog(), true, false);
    this.contextType = contextType;
    
    // A null key is replaced by a new SortKey, so the panels below always have values to read.
    if(subkey == null) {
      this.subkey = new SortKey();
      setTitle("New Subkey");
    }
    else {
      this.subkey = subkey;
      setTitle("Edit Subkey");
    }

    JPanel p = new JPanel(new BorderLayout());
    p.add(createSourcePanel(), "Center");
    p.add(createTypePanel(), "South");

    JPanel q = new JPanel(new BorderLayout());
    q.setBorder(new CompoundBorder(
      SwingUtils.createPanelBorder(),
      new EmptyBorder(0, 2, 8, 2)));

    q.add(p, "Center");

    // Passing true hides the Unique box, so this dialog edits only direction and case.
    orderingPanel = new SortingOptionsPanel(nodeState, this.subkey, true);
    q.add(orderingPanel, "South");

    JPanel buttonPanel = createButtonPanel(OK_CANCEL_HELP);

    Container container = getContentPane();
    container.setLayout(new BorderLayout(0, 2));
    container.add(q, "Center");
    container.add(buttonPanel, "South");

    // The first preview must wait until both the type field and the ordering panel exist, since
    // refreshPreview uses both.
    refreshPreview();

    pack();
    resetLayoutKey();
    restoreSize(460, 460);
    centerOnScreen();
  }

  private JPanel createSourcePanel() {
    sourceType = subkey.getKind();

    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
    sourceButtons = new JRadioButton[SOURCE_TYPES.length];
    ButtonGroup g = new ButtonGroup();

    sourceCardLayout = new CardLayout();
    sourceCardPanel = new JPanel(sourceCardLayout);

    for(int i = 0; i < SOURCE_TYPES.length; i++) {
      int src = SOURCE_TYPES[i];
      JRadioButton btn = new JRadioButton(
        ParamConstants.KEY_TYPE_TITLES[src], 
        (src == sourceType));
      btn.addActionListener(this);
      sourceButtons[i] = btn;
      g.add(btn);
      p.add(btn);

      JPanel panel = null; // may represent its own card
      switch(src) {
      case 0:
        panel = createFormulaPanel();
        break;

      case 2:
        panel = createLocationPanel();
        break;

      default:
      }

      sourceCardPanel.add(panel, String.valueOf(src));
    }

    // show the selection
    sourceCardLayout.show(sourceCardPanel, String.valueOf(sourceType));

    JPanel q = new JPanel(new BorderLayout(8, 0));
    q.setBorder(new EmptyBorder(6, 4, 1, 2));
    q.add(new JLabel("Data Source:"), "West");
    q.add(p, "Center");

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(new EmptyBorder(0, 0, 6, 0));
    content.add(q, "North");
    content.add(sourceCardPanel, "Center");

    return content;
  }

  private JPanel createLocationPanel() {
    locationPanel = new PathSelectorPanel(context,
      contextType, subkey.getFields());
    // Every change to the chosen paths rebuilds the preview.
    locationPanel.setChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        refreshPreview();
      }
    });
    return locationPanel;
  }

  private boolean validateLocations() {
    // With no paths, the user is asked whether to keep the setting anyway, and that answer decides
    // whether confirming may proceed.
    if(locationPanel.getPaths() != null)
      return true;

    String msg = Messages.format(
      "%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
      "No Location Path(s) specified !");
    return com.syrenix.ui.SwingUtils.queryAncestor(locationPanel, msg);
  }

  private JPanel createFormulaPanel() {
    formulaPanel = new ExpressionEditorPanel(context, subkey.getExpression());
    formulaPanel.setCaptionTitled("Formula Expression") ;
    formulaPanel.setInvalidMessage("Invalid Subkey Expression");
    formulaPanel.setKnownErrorMessage("No Expression specified !") ;
    formulaPanel.setContextType(contextType);
    // The formula panel reports its actions to this dialog, where actionPerformed recognises it as
    // the event source.
    formulaPanel.setActionHandler(this);
    return formulaPanel;
  }

  private JPanel createTypePanel() {
    subkeyTypeField = new JTextField();
    subkeyTypeField.setEditable(false);
    subkeyTypeField.setFont(context.toolIcons.textFont);
    subkeyTypeField.setForeground(Color.blue);
    subkeyTypeField.setMargin(new Insets(0, 2, 0, 2));

    JPanel r = new JPanel(new BorderLayout(8, 0));
    r.setBorder(new EmptyBorder(2, 3, 6, 2));
    r.add(new JLabel("Subkey Type:"), "West");
    r.add(subkeyTypeField, "Center");
    return r;
  }

  private void refreshPreview() {
    SortKey copy = buildSubkey();
    subkeyTypeField.setText(copy.getTypeName());
    orderingPanel.updateCaseOption(copy);
  }

  public void actionPerformed(ActionEvent evt) {
    Object obj = evt.getSource();
    
    // from formulaPanel
    if(obj == formulaPanel) {
      // Only a formula that passes the check refreshes the preview and shows the check result; a
      // failed check ends handling here.
      if(formulaPanel.checkExpression()) {
        refreshPreview();
        formulaPanel.showCheckResult();
      }
      return;
    }
    
    // a source button ?
    for(int i = sourceButtons.length; --i>=0; ) {
      if(obj == sourceButtons[i]) {
        sourceType = SOURCE_TYPES[i];
        sourceCardLayout.show(sourceCardPanel, String.valueOf(sourceType));
        refreshPreview();
        return;
      }
    }
    
    super.actionPerformed(evt);
  }
  
  public boolean canConfirm() {
    switch(sourceType) {
    case 0:
      // The inactive source's content is not checked at all.
      if(!formulaPanel.saveExpression()) {
        return false;
      }
      break;

    case 2:
      if(!validateLocations())
        return false;
      break;

    default:
    }

    return true;
  }
  
  public boolean canApply() {
    // Always succeeds; the key passed into the dialog is never modified, so callers must read the
    // result through getSubkey.
    subkey = buildSubkey();
    return true;
  }
  
  private SortKey buildSubkey() {
    SortKey result = null;

    switch(sourceType) {
    case 0:
      // Formula text is trimmed, so " a " and "a" yield the same key.
      String str = formulaPanel.getText().trim();
      result = new SortKey(str);
      break;

    case 2:
      LocationPath[] paths = locationPanel.getPaths();
      result = new SortKey(paths);
      break;

    default:
      // an unlisted kind shows the formula card, so the key is built from it
      result = new SortKey(formulaPanel.getText().trim());
    }
    
    // Ordering options are copied onto every built key, including the preview copies.
    orderingPanel.applyTo(result);

    try {
      // Rendering against the template and context type is attempted on each build; a
      // SyreNixException is swallowed, so an invalid formula still yields a key for the preview.
      result.render(context.getTemplate(), contextType, null, false);
    }
    catch (SyreNixException exc) {
      // errors are ignored here
    }

    return result;
  }

  public SortKey getSubkey() {
    // Before canApply runs, this returns the key the dialog started from.
    return subkey;
  }

}
