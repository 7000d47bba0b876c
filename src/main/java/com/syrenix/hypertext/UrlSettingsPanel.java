/*
 * Settings panel for a URL hyperlink that adds a URL expression editor to the title and
 * target-frame editors from LinkSettingsPanel. Each operation handles the URL first and then calls
 * the base class. The URL is therefore saved, written, stored and cleared before the shared
 * fields. isDataValid reports a change when the URL or any base value was written, or when
 * dirtyOnApply is set.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS;

import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
  * The panel for editing URL hyperlink settings.
 */
  @SuppressWarnings("serial")
class UrlSettingsPanel extends LinkSettingsPanel
{
//---------------------------------------------------------------
// VARIABLES
//---------------------------------------------------------------

    private ExpressionEditorPanel urlExpression;

//---------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------

    private static final int
      URL_KEY = 0;

  public static final String TYPE_ID = "07020502";

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  UrlSettingsPanel(LinkListPanel listPanel,
                   UrlHyperlink link, boolean dirtyOnApply)
  {
    super(listPanel, link, dirtyOnApply);

    // The editor starts from the link's URL and is typed against the context chosen by the base
    // constructor.
    urlExpression = new ExpressionEditorPanel(application, link.getUrl());
    urlExpression.setCaptionTitled("Expression for URL");
    urlExpression.setRows(2);
    urlExpression.setExpressionClass(STRING_CLASS);
    urlExpression.setInvalidMessage("Invalid URL Expression");
    urlExpression.setKnownErrorMessage("No URL Expression specified !");
    urlExpression.setContextType(context);

    // The title and frame are paired as in the hyperlink panel, then the URL editor is joined to
    // them with pair instead of pairWeighted.
    JPanel panel = SwingUtils.pairWeighted(titleExpression, frameNamePanel, 1.0);
    panel = SwingUtils.pair(urlExpression, panel);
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
    urlExpression.setContextType(context);
  }

//---------------------------------------------------------------
// ACTIONS
//---------------------------------------------------------------

  public boolean isAvailable()
  {
    // The URL is saved first; if that fails, this returns false before the title and frame editors
    // are saved.
    if (!urlExpression.saveExpression()) return false;
    return super.isAvailable();
  }

//---------------------------------------------------------------
// DATA TRANSFER
//---------------------------------------------------------------

  public boolean isDataValid()
  {
    boolean changed = false;
    // The field is declared as BaseLink, but the constructor only accepts a UrlHyperlink, so this
    // cast holds.
    UrlHyperlink link = (UrlHyperlink)this.link;

    String url = urlExpression.getText();
    if (!url.equals(link.getUrl())) {
      link.setUrl(url); changed = true;
    }

    // super.isDataValid is called on every path, so base changes are written even after a URL
    // change was already found.
    if (super.isDataValid()) changed = true;

    // dirtyOnApply forces true even when nothing was written.
    return (changed || dirtyOnApply);
  }

//---------------------------------------------------------------
// SETTINGS SUPPORT
//---------------------------------------------------------------

  protected void saveSettingsTo(StateStore state)
  {
    state.putString(URL_KEY, urlExpression.getText());
    super.saveSettingsTo(state);
  }

  protected void loadSettingsFrom(StateStore state)
  {
    urlExpression.setText(state.getString(URL_KEY));
    super.loadSettingsFrom(state);
  }

  public void resetSettings()
  {
    // The URL is cleared before the base resets the title, frame name and checkbox.
    urlExpression.setText(null);
    super.resetSettings();
  }

  public boolean canCopy()
  {
    // True when the base has any content or the URL editor holds text.
    return (super.canCopy() || urlExpression.isTextNonEmpty());
  }

}
