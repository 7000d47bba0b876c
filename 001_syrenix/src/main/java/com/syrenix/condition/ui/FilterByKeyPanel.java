/*
 * Condition-editor page that edits a section's unique-key expression and its boolean preference
 * condition in two expression fields stacked in a split pane. Both fields evaluate against the
 * section's target element type, and onPropertyChanged retargets them when that type changes.
 * checkInput validates both fields; applyChanges then writes back only the texts that differ.
 * saveState, restoreState and clearState move the two texts through a StateStore under keys 0 and
 * 1.
 */
package com.syrenix.condition.ui;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.condition.EditorContext;
import com.syrenix.condition.dialogs.ConditionPage;
import com.syrenix.condition.fields.ExpressionField;
import com.syrenix.data.ElementType;
import com.syrenix.template.Section;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class FilterByKeyPanel extends ConditionPage
{
    public static final String TYPE_ID = "05101202";

    private Section		condition;
    private ExpressionField	uniqueKeyField;
    private ExpressionField	preferenceField;

    private static final int UNIQUE_KEY_STATE = 0;
    private static final int PREFERENCE_STATE = 1;

    public FilterByKeyPanel(EditorContext dialogbox, Section _condition) {
	super(dialogbox);

	this.condition = _condition;
	setPageTitle("Filter By Key");

	ElementType etype = _condition.getTargetType();

	uniqueKeyField = new ExpressionField(dialogbox,_condition.getUniqueKey());
	uniqueKeyField.setTitle("Expression for Unique Key");
	uniqueKeyField.setRows(2);
	uniqueKeyField.setErrorMessage("Invalid Expression for Unique Key");

	// Complete parameters initialization
	//
	uniqueKeyField.setContextType(etype);

	// Unlike the unique-key field, this field is given a result type, so its expression has to be
	// boolean.
	preferenceField = new ExpressionField(dialogbox,_condition.getPreferenceCondition());
	preferenceField.setTitle("Preference Condition");
	preferenceField.setRows(2);
	preferenceField.setResultType(FlexQueryTypes.BOOLEAN_CLASS);
	preferenceField.setErrorMessage("Invalid Preference Condition");

	// Complete parameters initialization
	//
	preferenceField.setContextType(etype);

	// Layout
	//
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0,0,1,0));
	// The unique-key field gets the 0.7 resize weight, so it takes most of any extra height.
	add(SwingUtils.createSplitPane(uniqueKeyField,preferenceField,0.7),"Center");
    }

    public String getTypeId() { return TYPE_ID; }

//-- ConditionPage
    @Override
    protected void onPropertyChanged(String propertyId, Object newValue, Object oldValue) {

	// A new target element type becomes the context of both fields, so their expressions are
	// checked against it.
	if (propertyId == "target_et") {

	    ElementType etype = (ElementType)newValue;

	    uniqueKeyField.setContextType(etype);

	    preferenceField.setContextType(etype);
	}
    }

    public boolean checkInput() {

	// Stops at the first invalid field; the preference field is not checked while the unique key
	// is invalid.
	if (!uniqueKeyField.validateExpression()) {return false;}

	if (!preferenceField.validateExpression()) {return false;}

	return true;
    }

    public boolean applyChanges() {

	// Each expression is written to the section only when its text differs, so an untouched page
	// returns false.
	boolean changed = false;

	String uniqueKeyExpr = uniqueKeyField.getExpression();
	if (!uniqueKeyExpr.equals(condition.getUniqueKey())) {
	    condition.setUniqueKey(uniqueKeyExpr);
	    changed = true;
	}

	String preferenceExpr = preferenceField.getExpression();
	if (!preferenceExpr.equals(condition.getPreferenceCondition())) {
	    condition.setPreferenceCondition(preferenceExpr);
	    changed = true;
	}

	return changed;
    }

    @Override
    protected void saveState(StateStore stateBuffer) {

	stateBuffer.put(UNIQUE_KEY_STATE,uniqueKeyField.getExpression());
	stateBuffer.put(PREFERENCE_STATE,preferenceField.getExpression());
    }

    @Override
    protected void restoreState(StateStore stateBuffer) {
	uniqueKeyField.setExpression(stateBuffer.getString(UNIQUE_KEY_STATE));
	preferenceField.setExpression(stateBuffer.getString(PREFERENCE_STATE));
    }

    public void clearState() {
	uniqueKeyField.setExpression(null);
	preferenceField.setExpression(null);
    }
}
