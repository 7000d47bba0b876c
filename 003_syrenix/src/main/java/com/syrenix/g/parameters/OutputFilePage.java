package com.syrenix.g.parameters;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.RootElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.help.browser.ExpressionPanel;

/**
 * Tab page editing the title and HTML head expressions of the root element. A frameset tab is
 * added only in mode 1.
 */
public class OutputFilePage
  extends TabbedPanel
{
  public static final String PAGE_ID = "10051001";


  private RootElement settings;
  private ExpressionPanel titleField;
  private ExpressionPanel htmlHeadField;


  public OutputFilePage(AppContext appCtx)
  {
    super(appCtx, "Output File");
    setCustomTabId(PAGE_ID);

    settings = appCtx.getRoot();
    // Both expression panels are bound to the model resolved from the root settings.
    document = settings.resolveModel();

    titleField = new ExpressionPanel(appCtx, "Title Expression");
    titleField.setSourceText(settings.titleExpr);
    titleField.setClass(FlexQueryTypes.STRING_CLASS);
    titleField.setExpression("Invalid Title Expression");
    titleField.setDocument(document);
    // Page id plus the panel's help topic gives each sub-panel its own tab id.
    titleField.setCustomTabId(PAGE_ID + titleField.getHelpTopic());
    addTab(titleField);

    htmlHeadField = new ExpressionPanel(appCtx, "HTML Head Expression");
    htmlHeadField.setSourceText(settings.htmlHeadExpr);
    htmlHeadField.setClass(FlexQueryTypes.STRING_CLASS);
    htmlHeadField.setExpression("Invalid HTML Head Expression");
    htmlHeadField.setDocument(document);
    htmlHeadField.setCustomTabId(PAGE_ID + htmlHeadField.getHelpTopic());
    addTab(htmlHeadField);

    if (appCtx.getMode() == 1)
      addTab(new FramesetPanel(appCtx));
  }



  /////////////////////////////////////////////////////////////////////////////
  ///// VALIDATION ////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides TabbedPanel()
  @Override
  public boolean
  validateInput()
  {
    // Trimmed texts are compared with the stored values, and only differing ones are written.
    // super.validateInput always runs. The result is true if any of the three changed something.
    boolean wasChanged = false;

    String title = titleField.getTrimmedText();
    if (!title.equals(settings.titleExpr))
    {
      settings.titleExpr = title;
      wasChanged = true;
    }

    String headText = htmlHeadField.getTrimmedText();
    if (!headText.equals(settings.htmlHeadExpr))
    {
      settings.htmlHeadExpr = headText;
      wasChanged = true;
    }

    // perform the super validation
    if (super.validateInput())
      wasChanged = true;

    return wasChanged;
  }
}
