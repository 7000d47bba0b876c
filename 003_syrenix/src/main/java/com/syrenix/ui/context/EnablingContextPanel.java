/*
 * Tab that edits three related parts of a ParamSettings: its enabling condition through an
 * EnablingConditionPanel, an expression for a new context element, and the element types it
 * matches. Whether the context expression is blank (isLiteral) drives the Default checkbox and the
 * type list. updateContextState recomputes contextType from them and fires "context_et" when the
 * effective type changes. Edits to the expression, the checkbox or the list all lead back to
 * updateContextState. validateInput writes the enabling state, the trimmed expression and
 * contextType into the setting, while collectSettings, applySettings and pasteSettings carry the
 * same state through StateStore entries.
 */
package com.syrenix.ui.context;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.attributes.ElementTypePanel;
import com.syrenix.attributes.TypeListPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.TemplateContext;
import com.syrenix.element.BaseElement;
import com.syrenix.element.ParamSettings;
import com.syrenix.element.Section;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class EnablingContextPanel extends SettingsPanel implements UndoableEditListener {
public static final String panelId = "10122004";
protected ParamSettings element;
/**
 * Type used when no explicit matching type is chosen; it is also the expected type for the
 * enabling and context expression editors.
 */
private ElementType defaultContext;
protected EnablingConditionPanel enablingPanel;

private ExpressionEditorPanel conditionField;
/**
 * True while the context expression is blank; only then can the Default checkbox be enabled.
 */
private boolean isLiteral;

/**
 * Matching type chosen in the UI; null means defaultContext applies.
 */
private ElementType contextType;
private TypeListPanel contextTypeList;
/**
 * Remembers the user's Default choice while the checkbox is forced off, so it comes back when the
 * expression turns blank again.
 */
private boolean defaultSelected;
private JCheckBox defaultCheckBox;

private static final int TYPE_INDEX = 0;

public static final int ALL_TYPES_MODE = 1;
public static final int SPECIFIC_MODE = 2;
public static final int CONTEXT_MODE = 3;

public EnablingContextPanel (AppContext app, ParamSettings element, ElementType defaultContext) {
	super(app);
	this.element = element;
	this.defaultContext = defaultContext;
	setHelpTopic("Enabling & Context Element");

	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
	add(SwingUtils.pair((Component) createEnablingPanel(), (Component) createContextPanel()), BorderLayout.CENTER);
}

@Override
public String getTabId() {
	return panelId;
}

protected JPanel createEnablingPanel() {
	enablingPanel = new EnablingConditionPanel(app, element, EnablingConditionPanel.BOTH_MODE);
	enablingPanel.setContext(defaultContext);
	return enablingPanel;
}

private JPanel createContextPanel() {
	String expr = element.getContextExpr().trim();
	// Set before the type list is built, because the list's getCurrentType override reads it.
	isLiteral = Messages.isBlank(expr);
	conditionField = new ExpressionEditorPanel(app, expr);
	conditionField.setTitledBorder("Expression for New Context Element");
	conditionField.setRows(2);
	conditionField.setExpressionClass(GOMElement.CLASS);
	conditionField.setInvalidText("Wrong Expression for New Context Element");
	conditionField.setExpectedType(defaultContext);
	conditionField.addUndoableEditListener((UndoableEditListener) this);

	contextType = element.getMatchingTarget();
	contextTypeList = new TypeListPanel(app, ElementTypePanel.COMPATIBLE_VIEWS, true) {
		@Override
		public ElementType getCurrentType() {
			ElementType type = null;
			if (EnablingContextPanel.this.element instanceof Section
				&& ((Section) EnablingContextPanel.this.element).isInTable()) {
				type = EnablingContextPanel.this.app.getActiveDocument().getDocument();
			}
			else {
				if (EnablingContextPanel.this.isLiteral) {
					type = EnablingContextPanel.this.defaultContext;
				}
				else if (EnablingContextPanel.this.element instanceof BaseElement) {
					for (TemplateContext iter = ((BaseElement) EnablingContextPanel.this.element).getFirstItem(); 
						iter != null; iter = iter.getNextItem()) {
						if (iter instanceof Section && ((Section) iter).isInTable()) {
							type = iter.getDocument();
							break;
						}
					}
				}
				if (type == null || type.isWildcard()) {
					type = EnablingContextPanel.this.app.getActiveDocument().getDocument();
				}
			}
			return type;
		}
	};
	contextTypeList.setChangeListener(this);
	contextTypeList.setEditable(true);
	contextTypeList.setSelectedType(contextType);
	contextTypeList.setBorder(SwingUtils.titledBorder("Matching Element Type(s)", TitledBorder.DEFAULT_JUSTIFICATION, 2,3,2));
	// An empty selection after loading the stored matching target means no explicit type is set,
	// so Default starts ticked.
	defaultSelected = contextTypeList.isSelectionEmpty();

	defaultCheckBox = new JCheckBox("Default", defaultSelected);
	defaultCheckBox.addActionListener(this);
	contextTypeList.add(SwingUtils.place(defaultCheckBox, BorderLayout.NORTH), BorderLayout.WEST);
	// Run once here so the checkbox and list start consistent with isLiteral and defaultSelected.
	updateContextState();

	JPanel panel = new JPanel(new BorderLayout());
	panel.add(conditionField, BorderLayout.CENTER);
	panel.add(contextTypeList, BorderLayout.SOUTH);
	return panel;
}

private void updateContextState() {
	// The effective type is contextType, or defaultContext when that is null. Comparing it before
	// and after decides whether listeners hear of a change.
	ElementType oldType = (contextType != null)? contextType : defaultContext;
	if (isLiteral) {
		defaultCheckBox.setEnabled(true);
		defaultCheckBox.setSelected(defaultSelected);
	}
	else {
		// A non-blank expression disables Default. Its current state is saved in defaultSelected
		// before the box is cleared.
		defaultSelected = defaultCheckBox.isSelected();
		defaultCheckBox.setEnabled(false);
		defaultCheckBox.setSelected(false);
	}
	// With Default ticked, the list is greyed out, shows defaultContext, and contextType becomes
	// null. Otherwise an empty selection falls back to defaultContext, and a non-empty one
	// restores the saved selection and rebuilds contextType from it.
	if (defaultCheckBox.isSelected()) {
		contextTypeList.setEnabled(false);
		contextTypeList.setSelectedType(defaultContext);
		contextType = null;
	}
	else {
		contextTypeList.setEnabled(true);
		if (contextTypeList.isSelectionEmpty() && defaultContext != null) {
			contextTypeList.setSelectedType(defaultContext);
			contextType = defaultContext;
		}
		else {
			contextTypeList.restoreSavedSelection();
			contextType = contextTypeList.buildSelection();
		}
	}
	ElementType newType = (contextType != null)? contextType : defaultContext;
	// Reference comparison, so only a switch to a different ElementType object fires the event.
	if (newType != oldType) {
		fireEvent("context_et", newType, oldType);
	}
}

private boolean validateContextTypes() {
	if (!defaultCheckBox.isSelected() && contextTypeList.isSelectionEmpty()) {
		showInfo(contextTypeList, "No Matching Element Type(s) specified !");
		return false;
	}
	return true;
}

@Override
public void actionPerformed(ActionEvent evt) {
	Object source = evt.getSource();
	if (source == defaultCheckBox) {
		// A disabled checkbox does not record its state, so the remembered choice is kept.
		if (defaultCheckBox.isEnabled()) {
			defaultSelected = defaultCheckBox.isSelected();
		}
		updateContextState();
		return;
	}
	if (source == contextTypeList) {
		// Picking a type in the list drops the remembered Default choice.
		defaultSelected = false;
		updateContextState();
		return;
	}
	super.actionPerformed(evt);
}

public void undoableEditHappened(UndoableEditEvent evt) {
	// Runs on every edit but acts only when the text flips between blank and non-blank, e.g.
	// typing the first character or deleting the last one.
	boolean literal = Messages.isBlank(conditionField.getText());
	if (isLiteral != literal) {
		isLiteral = literal;
		updateContextState();
	}
}

@Override
public boolean isEnabledInTab() {
	// Checks stop at the first failure; validateContextTypes also shows a message when Default is
	// off and no type is selected.
	if (!enablingPanel.hasCondition()) return false;
	if (!conditionField.checkExpression()) return false;
	if (!validateContextTypes()) return false;
	return true;
}

@Override
public boolean validateInput() {
	// The enabling panel is applied first, and its result is kept so later changes are OR-ed onto
	// it.
	boolean changed = enablingPanel.applyChanges();
	String expr = conditionField.getText().trim();
	if (!expr.equals(element.getContextExpr())) {
		element.setContextExpr(expr);
		changed = true;
	}

	// On a type difference, a BaseElement that does not accept the new type triggers a warning,
	// but the type is written anyway.
	if (!ArrayUtil.equal(contextType, element.getMatchingTarget())) {
		if (element instanceof BaseElement) {
			BaseElement elt = (BaseElement) element;
			if (!elt.acceptsTarget(contextType)) {
				String type = BaseElement.TYPE_NAMES[elt.getTypeIndex()];
				String text = Messages.format(
					"Some %1%'s settings or containing components may be incompatible with Element Type(s) '%2%'",
					type, contextType.toString());
				SwingUtils.showWarning(this, "SyreNix", text);
			}
		}
		element.setMatchingTarget(contextType);
		changed = true;
	}
	return changed;
}

@Override
protected void collectSettings(StateStore target) {
	// applySettings reads slots 0 to 3 in the same meaning, so both methods must stay aligned.
	target.put(0, enablingPanel.getState());
	target.put(1, conditionField.getText());
	target.put(2, defaultCheckBox.isSelected());
	target.put(3, contextType);
}

/* Also accepts the clipboard entry stored under "03101509" */
@Override
public boolean hasStoredSettings() {
	Clipboard clip = app.getClipboard();
	return clip.hasEntry(panelId) || clip.hasEntry("03101509");
}

@Override
public void pasteSettings() {
	if (!app.canAccept(this)) return;
	Clipboard clip = app.getClipboard();
	StateStore params = (StateStore) clip.getEntry(panelId);
	if (params != null) {
		applySettings(params);
	}
	else {
		params = (StateStore) clip.getEntry("03101509");
		if (params != null) {
			// This entry holds a literal flag in slot 0, the expression in slot 1 and a type in
			// slot 2, unlike this panel's own four-slot layout.
			isLiteral = params.getBoolean(0);
			if (isLiteral) {
				conditionField.setText(null);
			}
			else {
				conditionField.setText(params.getString(1));
			}
			ElementType type = (ElementType) params.get(2);
			// A type is applied only when it is null or belongs to the current root owner; types
			// of other owners leave the selection alone.
			if (type == null || type.getOwner() == app.getRootOwner()) {
				contextTypeList.setSelectedType(type);
				contextTypeList.clearSavedSelection();
			}
		}
	}
	// Rebuilds the checkbox and list from what was pasted, which applySettings by itself does not
	// do.
	updateContextState();
}

@Override
protected void applySettings(StateStore source) {
	enablingPanel.setState(source.get(0));

	String expr = source.getString(1);
	conditionField.setText(expr);
	// isLiteral follows the restored text so the next updateContextState judges the Default
	// checkbox correctly.
	isLiteral = Messages.isBlank(expr);
		
	defaultSelected = source.getBoolean(2);
	defaultCheckBox.setSelected(defaultSelected);
	ElementType type = (ElementType) source.get(3);
	if (type == null || type.getOwner() == app.getRootOwner()) {
		contextTypeList.setSelectedType(type);
		contextTypeList.clearSavedSelection();
	}
}

@Override
public void resetSettings() {
	enablingPanel.clearState();
	conditionField.setText(null);
	// Reset means a blank expression with Default ticked, so updateContextState shows
	// defaultContext and sets contextType to null.
	defaultCheckBox.setSelected(true);
	defaultSelected = true;
	updateContextState();
}
	
}
