/*
 * Edits the root page-setting properties, with the page size and margin rows addressed by numeric
 * id. The field unitMode caches the editor's value at 221249540: onCreated fills it,
 * applyPageSizeChange keeps it current, and applyUnitChange reads it to decide whether looked-up
 * dimensions are swapped. handleEvent lets the base class process each change first. It then calls
 * applyUnitChange for id 221249537 and applyPageSizeChange for id 221249540. getValue answers
 * metric queries from the current values of those two rows.
 */
package com.syrenix.g.parameters;

import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.model.PropertyProvider;
import com.syrenix.section.DelimiterNames;
import com.syrenix.element.Size;
import com.syrenix.element.RootElement;
import com.syrenix.element.Bounds;
import com.syrenix.section.StyleFlags;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.style.BaseStylePanel;

public class PageSettingsPage
  extends BaseStylePanel
  implements PropertyProvider
{
  public static final String PAGE_ID = "03101531";

  /**
   * Last value seen at id 221249540; a value of 1 makes applyUnitChange swap width and height.
   */
  private int unitMode;


  public PageSettingsPage(AppContext appCtx)
  {
    super(appCtx);
    initEditor(
      appCtx.getRoot().properties,
      this,
      new int[] {
        221249536,
        222298112,
      },
      null);
    editor.setColumnWidths(new int[] { 190, 350, 60 });

    setHelpTopic("Page Settings");
  }



  /////////////////////////////////////////////////////////////////////////////
  ///// INTERFACE /////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public String
  getTabId()
  {
    return PAGE_ID;
  }


  // overrides BaseStylePanel()
  @Override
  protected void
  onCreated()
  {
    unitMode = editor.getIntAt(221249540);
  }


  public Object
  getValue(int what)
  {
    // The two selector rows themselves get null; any other id is resolved from both selectors and
    // the application's units.
    switch (what)
    {
      case 221249537:
      case 221249540:
        return null;
    }
    return RootElement.resolveMetric(
      what,
      editor.getIntAt(221249537),
      editor.getIntAt(221249540),
      getApp().getUnits());
  }


  private void
  applyUnitChange()
  {
    int pageSize = editor.getIntAt(221249537);
    // Only indexes 0 to 3 read the size tables; any other value leaves width and height unchanged
    // but still refreshes. Example: index 2 with unit 2 gives WIDTHS_UNIT2[2] by HEIGHTS_UNIT2[2],
    // swapped when unitMode is 1.
    switch (pageSize)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      Size d = new Size();
      switch (getApp().getUnits().getUnit())
      {
      case 1:
        d.width = DelimiterNames.WIDTHS_UNIT1[pageSize];
        d.height = DelimiterNames.HEIGHTS_UNIT1[pageSize];
        break;

      case 2:
        d.width = DelimiterNames.WIDTHS_UNIT2[pageSize];
        d.height = DelimiterNames.HEIGHTS_UNIT2[pageSize];
        break;

      default:
        d.width = DelimiterNames.WIDTHS_UNIT3[pageSize];
        d.height = DelimiterNames.HEIGHTS_UNIT3[pageSize];
        break;
      }
      if (unitMode == 1)
        d.swap();
      if (editor.isEnabled(221249538))
        editor.setPropertyValueAt(221249538, new Float(d.width));
      if (editor.isEnabled(221249539))
        editor.setPropertyValueAt(221249539,
          new Float(d.height));
      break;
    }
    refreshEditor();
  }


  private void
  applyPageSizeChange()
  {
    int orientation = editor.getIntAt(221249540);
    // An unchanged value returns early, so a repeated event with the same value cannot swap the
    // dimensions back.
    if (unitMode == orientation)
      return;

    unitMode = orientation;
    // swap dimensions
    {
      Size size = new Size();
      size.load(editor, StyleFlags.PAGE_SIZE_FLAGS);
      size.swap();
      if (editor.isEnabled(221249538))
        editor.setPropertyValueAt(221249538, new Float(size.width));
      if (editor.isEnabled(221249539))
        editor.setPropertyValueAt(221249539, new Float(size.height));
    }

    // swap margins
    {
      // Bounds.SHARED is one shared instance; loadFrom fills it from the current margin rows
      // before rotate, and afterwards its bottom goes to 222363651, left to 222363652, top to
      // 222363649 and right to 222363650.
      Bounds margins = Bounds.SHARED;
      margins.loadFrom(editor, StyleFlags.PAGE_MARGIN_FLAGS);
      margins.rotate();
      if (editor.isEnabled(222363651))
        editor.setPropertyValueAt(222363651,
          new Float(margins.bottom));
      if (editor.isEnabled(222363652))
        editor.setPropertyValueAt(222363652,
          new Float(margins.left));
      if (editor.isEnabled(222363649))
        editor.setPropertyValueAt(222363649,
          new Float(margins.top));
      if (editor.isEnabled(222363650))
        editor.setPropertyValueAt(222363650,
          new Float(margins.right));
    }
    refreshEditor();
  }


  @Override
  public void
  handleEvent(ChangeEvent2 evt)
  {
    super.handleEvent(evt);
    switch (evt.getId())
    {
    case 221249537:
      applyUnitChange();
      break;

    case 221249540:
      applyPageSizeChange();
      break;
    }
  }


  @Override
  public void onTabSelected()
  {
    resetEditor();
  }
}
