package com.syrenix.g.parameters;

import com.syrenix.util.SwingUtils;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.section.StyleFlags;
import com.syrenix.section.StyleSet;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.style.BaseStylePanel;

/**
 * Settings page over the root element properties. The style flag properties are re-added whenever
 * the "styles" property changes.
 */
public class GeneralSettingsPage
  extends BaseStylePanel
{
  public static final String PAGE_ID = "03101532";


  public GeneralSettingsPage(AppContext appCtx)
  {
    super(appCtx);
    initEditor(appCtx.getRoot().properties, null,
      new int[] {
        218103809,
        218103810,
        219152384,
        220266496,
      }, null);

    setHelpTopic("General");
  }



  /////////////////////////////////////////////////////////////////////////////
  ///// INTERFACE /////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public String
  getTabId() { return PAGE_ID; }



  /////////////////////////////////////////////////////////////////////////////
  ///// EVENT HANDLING ////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides PropertyListener()
  @Override
  public void
  handleEvent(ChangeEvent2 evt)
  {
    // Base handling runs first. The message only informs; the unit change takes effect when the
    // dialog is applied.
    super.handleEvent(evt);
    switch (evt.getId())
    {
    case 218103809:
      SwingUtils.showMessage(this,
        "Changes in Length Units will take effect only after " +
        "this dialog is applied.",
        "SyreNix");
      break;
    }
  }


  @Override
  protected void
  onPropertyChanged(String key, Object newValue, Object oldValue)
  {
    if (key == "styles")
    {
      // Finishes any in-progress cell edit before the style set is replaced.
      editor.stopEditing();

      StyleSet styles = (StyleSet) newValue;
      // After the new set is installed, a property is re-added for every id in STYLE_FLAGS, then
      // the table is redrawn.
      editor.setStyleSet(styles);

      // style flags
      for (int i = 0; i < StyleFlags.STYLE_FLAGS.length; i++)
        editor.addProperty(editor.getPropertyAt(StyleFlags.STYLE_FLAGS[i]));

      editor.refresh();
    }
  }
}
