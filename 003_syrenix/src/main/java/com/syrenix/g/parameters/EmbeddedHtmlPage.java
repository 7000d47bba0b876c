/*
 * Shows a property editor over the root properties, with one flag value and the column titles Tag
 * and Rendering Style, and rebuilds its rows whenever the "styles" property delivers a new style
 * set.
 */
package com.syrenix.g.parameters;

import com.syrenix.section.HtmlElementFlags;
import com.syrenix.section.StyleSet;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.style.BaseStylePanel;

public class EmbeddedHtmlPage
  extends BaseStylePanel
{
  public static final String PAGE_ID = "03042101";


  public
  EmbeddedHtmlPage(AppContext appCtx)
  {
    super(appCtx, appCtx.getRoot().properties,
      new int[] { 536870912 }, null);

    setHelpTopic("Embedded HTML");
    editor.setNameColumnTitle("Tag");
    editor.setValueColumnTitle("Rendering Style");
  }



  /////////////////////////////////////////////////////////////////////////////
  //// INTERFACE //////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public String
  getTabId()
  {
    return PAGE_ID;
  }



  /////////////////////////////////////////////////////////////////////////////
  //// EVENT HANDLING /////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  protected void
  onPropertyChanged(String key, Object newValue, Object oldValue)
  {
    if (key == "styles")
    {
      // Ends any cell edit in progress before the style set under the editor is replaced.
      editor.stopEditing();

      StyleSet styles = (StyleSet) newValue;
      editor.setStyleSet(styles);

      // style flags
      for (int i = 0; i < HtmlElementFlags.STYLE_FLAGS.length; i++)
        editor.addProperty(
          editor.getPropertyAt(HtmlElementFlags.STYLE_FLAGS[i]));

      // Repaints once, after every row listed in HtmlElementFlags.STYLE_FLAGS has been looked up
      // and added again for the new set.
      editor.refresh();
    }
  }
}
