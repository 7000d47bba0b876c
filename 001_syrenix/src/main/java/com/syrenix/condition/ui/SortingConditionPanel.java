package com.syrenix.condition.ui;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.condition.EditorContext;
import com.syrenix.condition.dialogs.ConditionPage;
import com.syrenix.condition.fields.ExpressionField;
import com.syrenix.data.ElementType;
import com.syrenix.template.Section;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Edits the section's sorting condition, a boolean expression evaluated against the section's
 * target element type.
 */
public class SortingConditionPanel extends ConditionPage
{
    public static final String TYPE_ID = "10060102";

    private Section		condition;
    private ExpressionField	expressionField;

    private static final int STATE_KEY = 0;

    public SortingConditionPanel(EditorContext dialogbox, Section _condition) {
	super(dialogbox);

	this.condition = _condition;
	setPageTitle("Sorting Condition");

	expressionField = new ExpressionField(dialogbox,condition.getSortingCondition());
	expressionField.setTitle("Sorting Condition Expression (tests if sorting is enabled)");
	expressionField.setResultType(FlexQueryTypes.BOOLEAN_CLASS);
	expressionField.setErrorMessage("Invalid Sorting Condition Expression");

	// Complete parameters initialization
	//
	expressionField.setContextType(_condition.getTargetType());

	// Layout
	//
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
	add(expressionField,"Center");
    }

    public String getTypeId() { return TYPE_ID; }

//-- ConditionPage
    protected void onPropertyChanged(String propertyId, Object newValue, Object oldValue) {

	// Keeps the expression context in step with the target element type chosen on another page of
	// the same dialog.
	if (propertyId == "target_et")
	    expressionField.setContextType((ElementType)newValue);
    }

    public boolean checkInput() {if (!expressionField.validateExpression()) {return false;} return true;}

    /**
     * Writes to the section only when the expression text differs, so an untouched page reports no
     * change.
     */
    public boolean applyChanges() {

	boolean changed = false;

	String expr = expressionField.getExpression();

	if (!expr.equals(condition.getSortingCondition())) {
	    condition.setSortingCondition(expr);
	    changed = true;
	}

	return changed;
    }

    protected void saveState(StateStore stateBuffer) {

	// Holds only the expression text under key 0. restoreState reads it back under the same key.
	stateBuffer.put(STATE_KEY,expressionField.getExpression());
    }

    protected void restoreState(StateStore stateBuffer) {
	expressionField.setExpression(stateBuffer.getString(STATE_KEY));
    }

    public void clearState() {
	// A null expression resets the field to empty.
	expressionField.setExpression(null);
    }
}
