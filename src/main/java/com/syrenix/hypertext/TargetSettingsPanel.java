/*
 * Settings panel for an AnchorTarget that pairs a target key list with an editor for the target's
 * name expression. isAvailable saves only the name expression. isDataValid then copies changed
 * keys and a changed name into the target. It returns true when anything was written or when
 * globalFlag is set. Keys and name are saved to, loaded from and reset in a StateStore together,
 * keys first.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS;

import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.element.AnchorTarget;
import com.syrenix.data.ElementType;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
  * The panel for editing target's keys.
 */
  @SuppressWarnings("serial")
class TargetSettingsPanel extends SettingsPanel
{
//---------------------------------------------------------------
// VARIABLES
//---------------------------------------------------------------

   /** The target's keys. */
    private TargetKeysPanel keysPanel;

   /** The expression editor for target name. */
    private ExpressionEditorPanel nameExpression;

   /** The target to edit. */
    private AnchorTarget target;

   /** When set, the data counts as changed even if nothing was edited. */
    private boolean globalFlag;

//---------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------

  public static final String TYPE_ID = "10122101";

    /**
     * NAME_KEY 1 is the slot for the name, stored in the same StateStore as the keys panel's
     * entries.
     */
    private static final int
      NAME_KEY = 1;

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  TargetSettingsPanel(HyperTargetsPanel targetsPanel,
                      AnchorTarget target, boolean globalFlag)
  {
    super(targetsPanel.getApplication());
    setTabName("Target Settings");

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(1,1,1,0));

    this.target = target;
    this.globalFlag = globalFlag;

    ElementType source = target.getValueSource();
    // The target's own value source is used when it has one, otherwise the targets panel's
    // context; the keys panel and name editor both use the result.
    context = (source != null? source : targetsPanel.getContext());

    JPanel namePanel = new JPanel(new BorderLayout());
    namePanel.setBorder(BorderFactory.createCompoundBorder(
      SwingUtils.createPanelBorder(),
      BorderFactory.createEmptyBorder(0,2,3,2)));

    keysPanel = new TargetKeysPanel(application, this.target.getItems(), context);

    nameExpression = new ExpressionEditorPanel(application, this.target.getName());
    nameExpression.setCaptionTitled("Expression for Target Name");
    nameExpression.setExpressionClass(STRING_CLASS);
    nameExpression.setInvalidMessage("Invalid Target Name Expression");
    nameExpression.setContextType(context);

    add(SwingUtils.pairWeighted(keysPanel, nameExpression, 0.0), BorderLayout.CENTER);
  }

//---------------------------------------------------------------
// IMPLEMENTATION
//---------------------------------------------------------------

  public String getDisplayName() { return TYPE_ID; }

//---------------------------------------------------------------
// UPDATE SUPPORT
//---------------------------------------------------------------

  protected void onContextLoaded()
  {
    keysPanel.setSource(context);
    nameExpression.setContextType(context);
  }

//---------------------------------------------------------------
// ACTIONS
//---------------------------------------------------------------

  public boolean isAvailable()
  {
    // A name expression that fails to save makes this return false.
    if (!nameExpression.saveExpression()) return false;
    return true;
  }

//---------------------------------------------------------------
// DATA TRANSFER
//---------------------------------------------------------------

  public boolean isDataValid()
  {
    boolean changed = false;

    // Keys are copied into the target only when the keys panel reports edits.
    if (keysPanel.isModified()) {
      target.setItems(keysPanel.getEntries());
      changed = true;
    }

    String name = nameExpression.getText();
    // getText must not return null here. If getName is null, any text compares unequal and is
    // written.
    if (!name.equals(target.getName())) {
      target.setName(name); changed = true;
    }

    // globalFlag forces true, so the target counts as changed even when nothing was edited.
    return (changed || globalFlag);
  }

//---------------------------------------------------------------
// SETTINGS SUPPORT
//---------------------------------------------------------------

  protected void saveSettingsTo(StateStore state)
  {
    // The keys panel stores its entries before the name goes under NAME_KEY.
    keysPanel.saveEntries(state);
    state.putString(NAME_KEY, nameExpression.getText());
  }

  protected void loadSettingsFrom(StateStore state)
  {
    keysPanel.loadEntries(state);
    nameExpression.setText(state.getString(NAME_KEY));
  }

  public void resetSettings()
  {
    keysPanel.clearEntries();
    nameExpression.setText(null);
  }

  public boolean canCopy()
  {
    // True when the key list has entries or the name editor holds text.
    return (keysPanel.hasEntries() || nameExpression.isTextNonEmpty());
  }

//---------------------------------------------------------------
} // class TargetSettingsPanel
//---------------------------------------------------------------
