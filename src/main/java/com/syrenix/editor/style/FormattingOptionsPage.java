/*
 * Style panel bound to the root element's format, with four flag values and the tab name General.
 * After the base class handles a row change, a change to row 218103809 shows a notice about when
 * the change takes effect. A new "styles" value replaces the editor's style set and resolves each
 * row listed in StyleFlags.STYLE_FLAGS again.
 */
package com.syrenix.editor.style;

import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.element.StyleFlags;
import com.syrenix.element.StyleSheet;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.style.StylePanel;

public class FormattingOptionsPage
  extends StylePanel
{
  public static final String PAGE_ID = "03101532";


  public FormattingOptionsPage(MainWindow appCtx)
  {
    super(appCtx);
    buildUi(appCtx.getRootElement().format, null,
      new int[] {
        218103809,
        218103810,
        219152384,
        220266496,
      }, null);

    setTabName("General");
  }



  /////////////////////////////////////////////////////////////////////////////
  ///// INTERFACE /////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public String
  getDisplayName() { return PAGE_ID; }



  /////////////////////////////////////////////////////////////////////////////
  ///// EVENT HANDLING ////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides Inspectable
  @Override
  public void
  onChanged(RowChangeEvent evt)
  {
    super.onChanged(evt);
    // super.onChanged runs first, so the message appears only after the base class has processed
    // the change.
    switch (evt.getIndex())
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
  onEvent(String key, Object newValue, Object oldValue)
  {
    if (key == "styles")
    {
      editor.stopEditing();

      StyleSheet styles = (StyleSheet) newValue;
      editor.setStyleSet(styles);

      // style flags
      for (int i = 0; i < StyleFlags.STYLE_FLAGS.length; i++)
        editor.resolveStyle(editor.getVisiblePropertyAt(StyleFlags.STYLE_FLAGS[i]));

      // One refresh after every listed row has been resolved against the new sheet.
      editor.refresh();
    }
  }
}
