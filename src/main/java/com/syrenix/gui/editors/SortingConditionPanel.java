package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.ElementIterator;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Edits the iterator's sorting condition, a boolean expression evaluated against the iterator's
 * target element type.
 */
public class SortingConditionPanel extends SettingsPanel
{
    public static final String TYPE_ID = "10060102";

    private ElementIterator	condition;
    private ExpressionEditorPanel	expressionField;

    private static final int STATE_KEY = 0;

    public SortingConditionPanel(MainWindow dialogbox, ElementIterator _condition) {
	super(dialogbox);

	this.condition = _condition;
	setTabName("Sorting Condition");

	expressionField = new ExpressionEditorPanel(dialogbox,condition.getSortingCond());
	expressionField.setCaptionTitled("Sorting Condition Expression (tests if sorting is enabled)");
	expressionField.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
	expressionField.setInvalidMessage("Invalid Sorting Condition Expression");

	// Complete parameters initialization
	//
	expressionField.setContextType(_condition.getTarget());

	// Layout
	//
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
	add(expressionField,"Center");
    }

    public String getDisplayName() { return TYPE_ID; }

//-- SettingsPanel
    protected void onEvent(String propertyId, Object newValue, Object oldValue) {

	// Keeps the expression context in step with the target element type chosen on another page of
	// the same dialog.
	if (propertyId == "target_et")
	    expressionField.setContextType((ElementType)newValue);
    }

    public boolean isAvailable() {if (!expressionField.saveExpression()) {return false;} return true;}

    /**
     * Writes to the iterator only when the expression text differs, so an untouched page reports no
     * change.
     */
    public boolean isDataValid() {

	boolean changed = false;

	String expr = expressionField.getText();

	if (!expr.equals(condition.getSortingCond())) {
	    condition.setSortingCond(expr);
	    changed = true;
	}

	return changed;
    }

    protected void saveSettingsTo(StateStore stateBuffer) {

	// Holds only the expression text under key 0. loadSettingsFrom reads it back under the same key.
	stateBuffer.put(STATE_KEY,expressionField.getText());
    }

    protected void loadSettingsFrom(StateStore stateBuffer) {
	expressionField.setText(stateBuffer.getString(STATE_KEY));
    }

    public void resetSettings() {
	// A null expression resets the field to empty.
	expressionField.setText(null);
    }
}
