/*
 * Tab container for the root element's output file settings. It holds two expression panels for
 * the title and HTML head texts, plus a FramesetPanel when the template type is 1. Each panel
 * starts from the stored text and is bound to the element's data model. isDataValid copies each
 * edited text back when it differs and reports whether anything, including the base validation,
 * changed.
 */
package com.syrenix.editor.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.element.RootElement;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.TabContainer;
import com.syrenix.expression.ui.ExpressionPanel;

public class OutputFilePage
  extends TabContainer
{
  public static final String PAGE_ID = "10051001";


  private RootElement settings;
  private ExpressionPanel titleField;
  private ExpressionPanel htmlHeadField;


  public OutputFilePage(MainWindow appCtx)
  {
    super(appCtx, "Output File");
    setCustomName(PAGE_ID);

    settings = appCtx.getRootElement();
    // context must be set here, because both panels receive it through setRootElement below.
    context = settings.getDataModel();

    titleField = new ExpressionPanel(appCtx, "Title Expression");
    titleField.setTextValue(settings.titleExpr);
    titleField.setTargetClass(FlexQueryTypes.STRING_CLASS);
    titleField.setExpression("Invalid Title Expression");
    titleField.setRootElement(context);
    // Each panel's custom name joins PAGE_ID and its own tab name.
    titleField.setCustomName(PAGE_ID + titleField.getTabName());
    removeTab(titleField);

    htmlHeadField = new ExpressionPanel(appCtx, "HTML Head Expression");
    htmlHeadField.setTextValue(settings.htmlHeadExpr);
    htmlHeadField.setTargetClass(FlexQueryTypes.STRING_CLASS);
    htmlHeadField.setExpression("Invalid HTML Head Expression");
    htmlHeadField.setRootElement(context);
    htmlHeadField.setCustomName(PAGE_ID + htmlHeadField.getTabName());
    removeTab(htmlHeadField);

    if (appCtx.getTemplateType() == 1)
      removeTab(new FramesetPanel(appCtx));
  }



  /////////////////////////////////////////////////////////////////////////////
  ///// VALIDATION ////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides TabContainer()
  @Override
  public boolean
  isDataValid()
  {
    boolean wasChanged = false;

    String title = titleField.getTextValue();
    // Compared with equals, so getTextValue is expected to return non-null; identical text leaves
    // both the setting and the flag untouched.
    if (!title.equals(settings.titleExpr))
    {
      settings.titleExpr = title;
      wasChanged = true;
    }

    String headText = htmlHeadField.getTextValue();
    if (!headText.equals(settings.htmlHeadExpr))
    {
      settings.htmlHeadExpr = headText;
      wasChanged = true;
    }

    // perform the super validation
    if (super.isDataValid())
      wasChanged = true;

    return wasChanged;
  }
}
