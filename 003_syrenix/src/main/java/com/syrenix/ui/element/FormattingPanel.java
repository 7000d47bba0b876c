/*
 * Tabbed editor for the formatting of a BorderFormat, whose tabs depend on its format kind and
 * type index. A CellFormatPanel is always created. Format kind 14 adds a TableCellPanel, a
 * ParagraphPanel and a style subpanel chosen by a property in the basic panel. Certain type
 * indexes add a TextFlowPanel and either a TypeFormatPanel or a StyleEditorPanel. selectPanel
 * swaps the subpanel, and getPropertyValue reads a value from the table cell panel through
 * PropertyProvider.
 */
package com.syrenix.ui.element;

import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.section.NodeKinds;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.style.BaseStylePanel;
import com.syrenix.ui.style.ListPanel;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StyleEditorPanel;
import com.syrenix.ui.style.TablePropertiesPanel;
import com.syrenix.ui.style.TextFlowPanel;

import javax.swing.Box;

public class FormattingPanel extends TabbedPanel implements PropertyProvider {
public static final String formatId = "03101519";
BorderFormat formatSettings;
FormulaControl formatContext;
private BaseStylePanel basicPanel;
private TableCellPanel styledPanel;
/**
 * One slot per kind, filled only by createStylePanels; it stays null unless the format kind is 14.
 */
private BaseStylePanel[] panels = null;
private BaseStylePanel activePanel = null;

public FormattingPanel(AppContext app, BorderFormat formatSettings, boolean applyEnabled) {
	super(app, "Formatting");
	this.formatSettings = formatSettings;
	formatContext = formatSettings.getFormatContext();
	basicPanel = new CellFormatPanel(this);
	setTabEnabled(basicPanel, applyEnabled);
	if (formatSettings.getFormatKind() == 14) {
		styledPanel = new TableCellPanel(this);
		addTab(styledPanel);

		createStylePanels();
		selectPanel();
		addTab(new ParagraphPanel(this.app, formatContext, this));
	}
	switch (this.formatSettings.getTypeIndex()) {
	case 10:
	case 11:
	case 14:
	case 15:
	case 16:
		addTab(new TextFlowPanel(this.app, formatContext, this));
		break;
	}
	if (this.formatSettings.getTypeIndex() == 13) {
		addTab(new TypeFormatPanel(this));	
	}
	else {
		addTab(new StyleEditorPanel(app, formatContext, this));
	}
	add(Box.createHorizontalStrut(475), "South");
}

@Override
public String getTabId() {
	return formatId;
}

public Object getPropertyValue(int propId) {
	// Answers only for format kind 14 and two property ids, both read from the same property of
	// the table cell panel's editor. Anything else, or a missing property, gives null.
	if (formatSettings.getFormatKind() == 14) {
		switch (propId) {
		case 67108867:
		case 100663299:
			Property prop = styledPanel.getEditor().findProperty(135270401);
			if (prop != null) {
				return prop.getValue();
			}
			break;
		}
	}
	return null;
}

private void createStylePanels() {
	// Only type index 14 fills slots, 4 and 5; every other slot stays null.
	panels = new BaseStylePanel[NodeKinds.KINDS.length];
	switch (formatSettings.getTypeIndex()) {
	case 14:
		panels[4] = new TablePropertiesPanel(app, formatContext, this);
		panels[5] = new ListPanel(app, formatContext, this);
		break;
	}
}

void selectPanel() {
	Property prop = basicPanel.getEditor().findProperty(1912602624);
	if (prop == null) return;
	// With type index 14, a kind of 4 selects the TablePropertiesPanel, while a kind whose slot is
	// null only removes the old tab.
	int kind = ((Number) prop.getValue()).intValue();
	BaseStylePanel oldPanel = activePanel;
	BaseStylePanel newPanel = panels[kind];
	if (oldPanel != newPanel) {
		if (oldPanel != null) {
			removeTab(oldPanel);
		}
		if (newPanel != null) {
			insertTabAt(newPanel, 2);
		}
		activePanel = newPanel;
	}
	// Checked on both panels, so "par_style" is posted when a ParagraphPanel enters, leaves, or
	// stays selected.
	if (oldPanel instanceof ParagraphPanel || newPanel instanceof ParagraphPanel) {
		postEvent("par_style");
	}
}

void updateSubpanels() {
	if (panels != null) {
		// Only slots 2 and 4 are refreshed.
		BaseStylePanel subpanel = panels[2];
		if (subpanel != null) {
			subpanel.refreshEditor();
		}
		subpanel = panels[4];
		if (subpanel != null) {
			subpanel.refreshEditor();
		}
	}
}

}
