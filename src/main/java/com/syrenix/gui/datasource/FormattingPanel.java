/*
 * Assembles the formatting tabs for a BorderFormat, choosing which style editors to create from
 * its format type and kind, and answers property queries from those editors through
 * PropertyProvider. For format type 14 it keeps an array of sub-panels. updateActivePanel swaps
 * the one chosen by a property of the General panel in and out of the tab strip, and it fires a
 * "par_style" event when a paragraph panel is involved.
 */
package com.syrenix.gui.datasource;

import java.awt.BorderLayout;

import javax.swing.Box;

import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.Constants;
import com.syrenix.element.FormulaControl;
import com.syrenix.model.PropertyProvider;
import com.syrenix.ui.TabContainer;
import com.syrenix.ui.style.ListPanel;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.ui.style.TableStyleEditor;
import com.syrenix.ui.style.TextFlowPanel;
import com.syrenix.ui.style.TextStyleEditor;

/**
 * FormattingPanel implements the Formatting dialog for setting the 
 * format of the element and customizing the format appearance.
 */
public class FormattingPanel extends TabContainer 
implements PropertyProvider
{
    public static final String PANEL_ID = "03101519";
    //The format settings being edited
    BorderFormat settings;
    //The block format control corresponding to the settings
    FormulaControl formatSettings;
    
    private StylePanel defaultPanel;  //General 
    private TableCellPanel styleEditor; //Style   
    /**
     * Indexed by the General panel's selector value; it is only built for format type 14, and only
     * slots 4 and 5 are filled, for kind 14, so all other slots stay null.
     */
    private StylePanel subPanels[] = null; 
    /**
     * The sub-panel currently placed in the tabs, or null.
     */
    private StylePanel activePanel = null; //Panel of the current kind

    /** Creates a new FormattingPanel */
    public FormattingPanel(MainWindow owner, 
                           BorderFormat settings, 
                           boolean hasGeneral)
    {
        super(owner, "Formatting");
        this.settings = settings;
        this.formatSettings = settings.getFormat();

        //Create the tab panels
        defaultPanel = new GeneralPanel(this);
        setTabEnabled(defaultPanel, hasGeneral);
        
        StylePanel panel;
        // The sub-panels are built before updateActivePanel, because that method indexes into
        // them.
        if (settings.getFormatType() == 14)
        {
            styleEditor = new TableCellPanel(this);
            removeTab(styleEditor);
            
            createSubPanels();
            updateActivePanel();
            
            panel = new ParagraphPanel(application, formatSettings, this);
            removeTab(panel);
        }
        
        switch (this.settings.getKind())
        {
        case 10:
        case 11:
        case 14:
        case 15:
        case 16:
            panel = new TextFlowPanel(application, formatSettings, this);
            removeTab(panel); 
            break;
        }
                 
        // Kind 13 gets the image tab; every other kind gets the text style editor instead.
        if (this.settings.getKind() == 13)
        {
            panel = new ImageTab(this);
            removeTab(panel); 
        }
        else
        {
            panel = new TextStyleEditor(owner, formatSettings, this);
            removeTab(panel); 
        }

		//Horizontal strut at the bottom
		add(Box.createHorizontalStrut(475), BorderLayout.SOUTH); 
    }
    
    public String getDisplayName()
    {
        return PANEL_ID;
    }

    //PropertyProvider interface
    public Object getValueById(int propId)
    {
        // Answers only two property ids and only for format type 14, by reading the effective
        // value of one row in the table cell editor; a hidden row, any other id or any other
        // format type yields null.
        if (settings.getFormatType() == 14)
        {
            switch (propId)
            {
            case 67108867:
            case 100663299:
                PropertyRow row = styleEditor.getEditor().getVisiblePropertyAt(135270401);
                if (row != null)
                {
                	return row.getEffectiveValue();
                }
                break;
            }
        }
        return null;
    }
    //End PropertyProvider  
    
	private void createSubPanels()
	{
		subPanels = new StylePanel[Constants.SUBPANELS.length];
		int kind = settings.getKind();
		
		switch (kind)
		{
		case 14:
			subPanels[4] = new TableStyleEditor(application, formatSettings, this);
			subPanels[5] = new ListPanel(application, formatSettings, this);
			break;
		}
	}

	void updateActivePanel()
	{
		// If the selector row is not visible, the active panel stays as it is.
		PropertyRow row = defaultPanel.getEditor().getVisiblePropertyAt(1912602624);
		if (row == null)
			return;

		// The effective value is used directly as an index into subPanels; a null slot means no
		// sub-panel tab for that choice.
		int idx = ((Number)row.getEffectiveValue()).intValue();
		StylePanel oldPanel = activePanel;
		StylePanel newPanel = subPanels[idx];
		// When the choice changes, the old panel is passed to selectTab and the new one is
		// inserted at tab position 2.
		if (oldPanel != newPanel)
		{
			if (oldPanel != null)
				selectTab(oldPanel);
			
			if (newPanel != null)
				insertTab(newPanel, 2);
			
			activePanel = newPanel;
		}
		
		//Refresh the status of the paragraph style panels
		if (oldPanel instanceof ParagraphPanel ||
			newPanel instanceof ParagraphPanel)
		{
			fireSimpleEvent("par_style");
		}
	}

	void refreshActivePanels()
	{
		// The array is null unless the constructor built it for format type 14; only slots 2 and 4
		// are refreshed.
		if (subPanels != null)
		{
			StylePanel panel = subPanels[2];
			if (panel != null)
			{
				panel.refreshView();
			}
			panel = subPanels[4];
			if (panel != null)
			{
				panel.refreshView();
			}
		}
	}
}
