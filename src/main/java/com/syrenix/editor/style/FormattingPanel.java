package com.syrenix.editor.style;

import com.syrenix.editor.MainWindow;

/**
 * Formatting Settings Package.
 */
public class FormattingPanel extends com.syrenix.ui.TabContainer {

/** The Panel ID. */
public static final String FORMATTING_ID = "03101503";

/** The formatting options page. */
private FormattingOptionsPage  stylesPanel;

/**
 * Creates the options, page settings, embedded HTML and formatting styles pages. Only the options
 * page is kept in a field.
 */
public FormattingPanel( MainWindow  documentPanel )  {
super( documentPanel, "Formatting" );

// create the tab panels
stylesPanel = new FormattingOptionsPage( documentPanel );
removeTab( stylesPanel );
removeTab( new PageSettingsPanel( documentPanel ) );
removeTab( new EmbeddedHtmlPanel( documentPanel ) );

setTabEnabled( new FormattingStylesPanel( documentPanel ), true );
}

/**
 * Returns the panel ID.
 *
 * @return the panel ID.
 */
public String getDisplayName()  {
return FORMATTING_ID;
}

}
