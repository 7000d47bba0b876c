package com.syrenix.g.parameters;

import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.TabbedPanel;

/**
 * Tabbed panel holding the formatting settings pages.
 */
public class FormattingPanel extends TabbedPanel
{
	/* Help file topic ID */
	public static final String helpId = "03101503";

	private GeneralSettingsPage generalTab;

	/**
	 * Constructs <code>FormattingPanel</code>.
	 *
	 * @param appContext	application context
	 */
	public FormattingPanel (AppContext appContext)
	{
		super(appContext, "Formatting");

		/* Create "General" settings page */
		generalTab = new GeneralSettingsPage(appContext);

		// Add tabs
		addTab(generalTab);
		// Tabs appear in the order they are added.
		addTab(new PageSettingsPage(appContext));
		addTab(new EmbeddedHtmlPage(appContext));
		addTab(new FormattingStylesPanel(appContext));		// Styles
	}
	
	@Override
	public String getTabId ()
	{
		return helpId;
	}
}
