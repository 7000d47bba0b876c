/*
 * Editor node for an element that calls a stock section. Its label names the section directly
 * (mode 0) or shows the expression that yields the name (mode 1), followed by the expression for
 * the passed object. The section handler is read from the element during initialize and is then
 * shared by the label, the properties dialog and the popup menu. The popup's "Show Stock-Section"
 * entry opens the referenced section in the main window through actionPerformed.
 */
package com.syrenix.editor;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.StockSectionControl;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.gui.datasource.AlternativeOutputPanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.g.stocksection.CallSettingsPanel;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//==============================================================

class StockSectionNode extends HeaderFooterPane
{
	//----------------- Fields ------------------

	private StockSectionControl stockSection;

	private StockSectionSelector stockData;


	//=============== Overridden Methods ================

	protected void initialize(ParagraphPanel parent, BorderFormat spec)
	{
		// A spec that is not a StockSectionControl throws ClassCastException here; the handler is
		// read from it before the superclass initializes.
		this.stockSection = (StockSectionControl) spec;
		this.stockData    = stockSection.getSectionHandler();

		super.initialize(parent, spec);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected String getLabelText()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("Call Stock-Section ");

		// Append Stock Section Name (mode 0) or expression for it (mode 1).

		switch (stockData.getMode()) {
			case 0:
				Messages.appendFormat(sb, "'%1%'", stockData.getSectionName());
				break;

			case 1:
				Messages.appendFormat(sb, "{ %1% }", SwingUtils.toDisplayText(stockData.getNameExpr()));
				break;
		}

		// Append expression for passed object.

		String objExpr = stockData.getPassedExpr();

		// The passed-object part is appended only when that expression is non-empty.
		if (Messages.isNotEmpty(objExpr)) {
			Messages.appendFormat(sb, " : { %1% }", SwingUtils.toDisplayText(objExpr));
		}
		return sb.toString();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public String toString()
	{
		String stockSectionText;
		String typeName = stockSection.getTypeName().trim();

		// A non-blank type name replaces the expression and alternative text with "label -- type
		// name".
		if (typeName.length() > 0) {
			stockSectionText = Messages.format("%1% -- %2%", buildLabelText(),
			                                   Messages.toDisplayText(typeName));
		}
		else {
			StringBuffer sb = new StringBuffer();

			sb.append(buildLabelText());
			SectionSplitPane.appendExpression(sb, stockData);
			SectionSplitPane.appendAlternative(sb, stockSection);

			stockSectionText = sb.toString();
		}
		return stockSectionText;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected TabbedDialog createPropertiesDialog(String title)
	{
		MainWindow context = getContext();
		TabbedDialog dlg   = new TabbedDialog(context, title);

		dlg.addPage(new ComponentPanel(context, stockSection, isNew));
		dlg.addPageWithFlag(new CallSettingsPanel(context, stockData, isNew), isNew);
		dlg.addPage(new AlternativeOutputPanel(context, stockSection));
		dlg.addPage(new FormattingPanel(context, stockSection, isNew));
		dlg.addPage(new HypertextElementPanel(context, stockSection, isNew));

		return dlg;
	}

	//---------------------------------------------

	protected JPopupMenu createPopupMenu()
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem  item  = new JMenuItem("Show Stock-Section");
		popup.add(item);
		// The command string is the one actionPerformed compares against to open the section.
		item.setActionCommand("Show Stock-Section");
		item.addActionListener(this);
		// Opening is offered only when the name is fixed (mode 0) and a stock section is resolved,
		// since an expression name cannot be opened here.
		item.setEnabled(stockData.getMode() == 0 &&
		                stockData.getStockSection() != null);

		// - - - - - - - - - - - - - - - - - - - - - - - - - -

		popup.addSeparator();
		addNewSiblingItem(popup);

		popup.addSeparator();
		addStateItems(popup);

		popup.addSeparator();
		addMoveItems(popup);

		popup.addSeparator();
		addResizeItem(popup);

		popup.addSeparator();
		addCutItem(popup);
		addCopyItem(popup);
		addCloneItem(popup);
		addPasteItem(popup);

		popup.addSeparator();
		addDeleteItem(popup);

		return popup;
	}

	//-------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		String actionCmd = e.getActionCommand();

		if (actionCmd.equals("Show Stock-Section")) {
			getContext().openSection(stockData.getStockSection());
		}
		else super.actionPerformed(e);
	}

	//------------------------------------------

	void refreshView()
	{
		// Refreshing this node means rebuilding its layout.
		reloadLayout();
	}

}
