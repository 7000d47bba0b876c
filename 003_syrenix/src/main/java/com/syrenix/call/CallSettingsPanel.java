/*
 * Assembles the call settings as one tabbed panel with three tabs: passed context first, then
 * stock section, then passed parameters. All three are built on the same SectionHelper, so they
 * edit one call element side by side. getTabId reports the fixed ID.
 */
package com.syrenix.call;

import com.syrenix.section.SectionHelper;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.TabbedPanel;

//===========================================================================
//=                                                          CallSettingsPanel =
//===========================================================================

public class CallSettingsPanel
                      extends TabbedPanel
{
   /**
    * Fixed identifier that getTabId reports for this tabbed panel.
    */
   public static final String ID = "03101512";

/*---------------------------------------------------------------------------*\
	 						       Construction	
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                          CallSettingsPanel =
//===========================================================================

public CallSettingsPanel (AppContext app, /* Application Context */
                          SectionHelper      call, /* `Call Section Element' object */
                          boolean       behavesAsAction)
{
   super (app, "Call Settings");

   PassedContextPanel   p = new PassedContextPanel (app,call);

   // Only the passed context tab receives behavesAsAction, through the two-argument addTab; the
   // bracketed numbers note each tab's position, which follows the order of these calls.
   addTab (p, behavesAsAction); /*[0]*/
   addTab (new StockSectionPanel (app, call)); /*[1]*/
   addTab (new PassedParametersPanel (app, call));  /*[2]*/
}

/*---------------------------------------------------------------------------*\
	 						        Identification	 
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                               getTabId  =
//===========================================================================

@Override
public String
getTabId ()
{
   return (ID);
}

}
