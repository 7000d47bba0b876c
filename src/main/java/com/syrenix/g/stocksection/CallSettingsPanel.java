/*
 * Assembles the call settings of a stock-section selector into one "Call Settings" tab container:
 * a passed-context panel, the called-section panel and the passed-parameters panel, all editing
 * the same selector.
 */
package com.syrenix.g.stocksection;

import com.syrenix.element.StockSectionSelector;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.TabContainer;

public class CallSettingsPanel extends TabContainer {

  public static final String callSettingsId = "03101512";

  public CallSettingsPanel(MainWindow frame,
    StockSectionSelector settings, boolean basicOnly)
  {
    super(frame, "Call Settings");

    setTabEnabled(new PassedContextPanel(frame, settings), basicOnly);
    addTab(new CalledStockPanel(frame, settings));
    addTab(new PassedParamsPanel(frame, settings));
  }

  public String getDisplayName() {
    return callSettingsId;
  }

}
