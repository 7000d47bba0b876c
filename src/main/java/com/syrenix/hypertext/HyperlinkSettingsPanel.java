/*
 * Settings panel for a document hyperlink. It adds a key list with a matching-mode selector to the
 * title and target-frame editors it inherits from LinkSettingsPanel. Each settings operation
 * (availability check, data transfer, save, load, reset, copy check) first handles the keys panel
 * and then calls the base class, so both parts always run. In mode 2, isAvailable may ask the user
 * to confirm before the base editors are saved. isDataValid writes keys and mode into the
 * DocHyperlink only when they differ.
 */
package com.syrenix.hypertext;

import com.syrenix.element.DocHyperlink;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
  * The panel for editing hyperlink settings.
 */
  @SuppressWarnings("serial")
class HyperlinkSettingsPanel extends LinkSettingsPanel
{
//---------------------------------------------------------------
// VARIABLES
//---------------------------------------------------------------

    private LinkKeysPanel linkKeysPanel;

//---------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------

  public static final String TYPE_ID = "07020501";

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  HyperlinkSettingsPanel(LinkListPanel listPanel,
                         DocHyperlink link, boolean dirtyOnApply)
  {
    // The base constructor must run first: it sets application and context and builds
    // titleExpression and frameNamePanel, which are read below.
    super(listPanel, link, dirtyOnApply);

    linkKeysPanel = new LinkKeysPanel(application, link.getItems(), link.getMatchMode(), context);

    // The title editor and frame panel are paired first, and that pair is then paired with the
    // keys panel, giving the order keys, title, frame.
    JPanel panel = SwingUtils.pairWeighted(titleExpression, frameNamePanel, 1.0);
    panel = SwingUtils.pairWeighted(linkKeysPanel, panel, 0);
    add(panel, BorderLayout.CENTER);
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
    super.onContextLoaded();
    // The base call retargets the title and frame editors; the keys panel also gets the new
    // context so its key expressions are typed against it.
    linkKeysPanel.setSource(context);
  }

//---------------------------------------------------------------
// ACTIONS
//---------------------------------------------------------------

  public boolean isAvailable()
  {
    // The prompt applies only in mode 2, the one mode where 'required' flags can be edited; with
    // no keys at all it is skipped too.
    if (linkKeysPanel.getMode() == 2) {
      // This if has no braces: the confirm below runs only when this test holds, and declining it
      // returns false before the base editors are saved.
      if (linkKeysPanel.getKeyCount() > 0 && linkKeysPanel.countRequiredKeys() == 0)
      if (!confirm(linkKeysPanel,
          "No 'required' keys are specified !\n\n" +
          "Required hyperlink keys are those mandatory to be matched to the target's keys.\n" +
          "When \"link keys \u2287 target keys\" matching mode is used, at least one key must be 'required'.\n" +
          "If none is specified, the first key will be used as required.\n\n" +
          "Would you like to proceed with such settings?"))
        return false;
    }
    // Reached when no prompt was needed or the user accepted it; the base then saves the title and
    // frame expressions.
    return super.isAvailable();
  }

//---------------------------------------------------------------
// DATA TRANSFER
//---------------------------------------------------------------

  public boolean isDataValid()
  {
    boolean changed = false;
    // The field is declared as BaseLink, but the constructor only accepts a DocHyperlink, so this
    // cast holds.
    DocHyperlink link = (DocHyperlink)this.link;

    // Keys are copied only when the panel reports changes; outside mode 2, getEntries also clears
    // each key's 'required' bit.
    if (linkKeysPanel.isModified()) {
      link.setItems(linkKeysPanel.getEntries());
      changed = true;
    }

    if (linkKeysPanel.getMode() != link.getMatchMode()) {
      link.setMatchMode(linkKeysPanel.getMode()); changed = true;
    }

    // super.isDataValid is called on every path, so title and frame changes are written even after
    // a key change was already found.
    if (super.isDataValid()) changed = true;

    // dirtyOnApply forces true, so the link counts as changed even when nothing was edited.
    return (changed || dirtyOnApply);
  }

//---------------------------------------------------------------
// SETTINGS SUPPORT
//---------------------------------------------------------------

  protected void saveSettingsTo(StateStore state)
  {
    // Keys and mode go under the keys panel's own slots; the base then stores its three values
    // under keys 10 to 12.
    linkKeysPanel.saveEntries(state);
    super.saveSettingsTo(state);
  }

  protected void loadSettingsFrom(StateStore state)
  {
    linkKeysPanel.loadEntries(state);
    super.loadSettingsFrom(state);
  }

  public void resetSettings()
  {
    // The keys panel is emptied and set back to mode 0 before the base clears the title and frame
    // fields.
    linkKeysPanel.clearEntries();
    super.resetSettings();
  }

  public boolean canCopy()
  {
    // True when the base has any text or a ticked checkbox, or the keys panel has keys or a mode
    // other than 0.
    return (super.canCopy() || linkKeysPanel.hasEntries());
  }

}
