/*
 * Tab container for an element's hypertext attributes. A BaseElement of kind 10, 11 or 13 to 16
 * gets a link list tab, enabled or disabled according to outputAllowed. Kind 12, other kinds and
 * holders that are not BaseElements get no such tab. Later "output_allowed" events switch the
 * whole panel on or off.
 */
package com.syrenix.hypertext;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.TabContainer;
import com.syrenix.element.BaseElement;
import com.syrenix.element.HypertextHolder;

/**
  * The panel for editing element's hypertext attributes.
  */
@SuppressWarnings("serial")
public class HypertextElementPanel extends TabContainer
{
//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  public HypertextElementPanel(MainWindow owner, HypertextHolder element, boolean outputAllowed)
  {
    super(owner, "Hypertext");

    if (element instanceof BaseElement)
    {
      // element kinds that get the link list tab
      switch (((BaseElement)element).getKind())
      {
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
          setTabEnabled(new LinkListPanel(owner, element), outputAllowed); break;

      }
    }
    removeTab(new HyperTargetsPanel(owner, element));
  }

//---------------------------------------------------------------
// IMPLEMENTATION
//---------------------------------------------------------------

           public static final String TYPE_ID = "03101522";
  static final String CONTEXT_ELEMENT_ID_ATTR = "contextElement.id";
  static final String IMAGE_MAP_ELEMENT_ID_ATTR = "imageMapElement.id";
  static final String DETAIL_TAG = "\"detail\"";
  static final String SUMMARY_TAG = "\"summary\"";
  static final String IMAGE_TAG = "\"image\"";
  static final int VALUE_FLAG = 3375232;

  public String getDisplayName() { return TYPE_ID; }

//---------------------------------------------------------------
// EVENT SUPPORT
//---------------------------------------------------------------

  protected void onEvent(String event, Object argument1, Object argument2)
  {
    // For this event, argument1 must be a non-null Boolean, or the cast and unboxing fail; every
    // other event goes to the base container unchanged.
    if (event == "output_allowed") setEnabled(((Boolean)argument1).booleanValue());
    else
    super.onEvent(event, argument1, argument2);
  }

}
