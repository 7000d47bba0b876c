package com.syrenix.editor;

import com.syrenix.ui.formatting.DescriptionPanel;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.TableRowStyleEditor;
import com.syrenix.ui.style.TextFlowPanel;
import com.syrenix.ui.style.TextStyleEditor;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.FormulaControl;
import com.syrenix.util.Messages;

import javax.swing.JPopupMenu;

/**
 * Provides the popup menu and the <i>Properties</i> dialog for a container
 * element.
 */
final class PropertiesMenuPanel extends ItemGroup
{
	/** Create a popup menu with set up items. */
	public JPopupMenu createPopupMenu()
	{
		// The menu order is insert items, properties, then clipboard and delete commands, with
		// separators between the groups.
		JPopupMenu popup = new JPopupMenu();
		addNewSectionItem(popup);
		popup.addSeparator();
		addPropertiesItems(popup);
		popup.addSeparator();
		addCutItem(popup);
		addCopyItem(popup);
		addPasteItem(popup);
		addDeleteItem(popup);
		return popup;
	}

	/** Create Properties dialog for the container element.
	 *  Besides the description page, a "Formatting" tab group is added
	 *  unless the element's level is 1. */
	@Override
	protected TabbedDialog createDialog(String title)
	{
		MainWindow f = getContext();
		ContainerElement elm = getItemContainer();
		FormulaControl defaultFormat = elm.getFormat();
		int level = elm.getLevel();

		String dialogTitle = Messages.format("Properties of %1%", elm.toString());
		TabbedDialog dlg = new TabbedDialog(f, dialogTitle);

		DescriptionPanel descPanel = new DescriptionPanel(f, elm);
		// The description page is always present and is flagged with propsPending.
		dlg.addPageWithFlag(descPanel, propsPending);

		// Level 1 gets only the description page.
		if (level != 1)
		{
			TabContainer tabs = new TabContainer(f, "Formatting");
			// Levels 8 and 17 add no specific page. Levels 9 and 10 add the row style page and the
			// paragraph page. All other levels add only the paragraph page. Text flow and text
			// style pages follow in every case.
			switch (level)
			{
			case 8:
			case 17:
				break;

			case 9:
			case 10:
				tabs.addTab(new TableRowStyleEditor(f, defaultFormat, elm));
				// falls through to add the paragraph page as well

			default:
				tabs.addTab(new ParagraphPanel(f, defaultFormat));
			}
			tabs.addTab(new TextFlowPanel(f, defaultFormat));
			tabs.addTab(new TextStyleEditor(f, defaultFormat));
			dlg.addPage(tabs);
		}

		return dlg;
	}

	/** Returns the item of this menu as a container element. */
	@Override
	protected ContainerElement getItemContainer()
	{
		return (ContainerElement) item;
	}

	@Override
	protected int getInsertIndex()
	{
		return 0;
	}
}
