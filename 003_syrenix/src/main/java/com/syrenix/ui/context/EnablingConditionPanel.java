/*
 * Reusable Swing panel that lets the user mark a ParamSettings as disabled or give it a boolean
 * enabling expression. The constructor seeds a checkbox and an expression editor from the setting
 * and lays them out by one of three mode constants; any other value shows only the titled
 * expression editor. Owning panels query hasCondition or validateExpression and commit edits with
 * applyChanges. getState, setState and clearState snapshot, restore or blank the two fields
 * without touching the setting.
 */
package com.syrenix.ui.context;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ParamSettings;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EnablingConditionPanel extends JPanel {
/**
 * Plain snapshot of the editor text and the checkbox state, produced by getState and consumed by
 * setState.
 */
public static class EnablingState {
	String expression;
	boolean disabled;
}

public static final int DISABLED_MODE = 0;
public static final int ENABLED_MODE = 1;
public static final int BOTH_MODE = 2;

/**
 * The setting is read once for the initial values and is written only by applyChanges.
 */
private ParamSettings setting;
public JCheckBox disabledBox;
public ExpressionEditorPanel expressionField;

/**
 * Created only in BOTH_MODE, so it stays null in the other modes and callers must check it before
 * adding components.
 */
public Box disabledRow = null;

public EnablingConditionPanel(AppContext app, ParamSettings setting, int mode) {
	super(new BorderLayout(4, 0));
	this.setting = setting;
	disabledBox = new JCheckBox("Disabled", setting.isDisabled());
	expressionField = new ExpressionEditorPanel(app, setting.getEnablingExpr());
	expressionField.setRows(2);
	expressionField.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
	expressionField.setInvalidText("Invalid Expression for Enabling Condition");

	add(expressionField, BorderLayout.CENTER);
	// DISABLED_MODE puts the checkbox left of the editor under an outer "Enabling" border.
	// ENABLED_MODE and BOTH_MODE put the border on the editor and the checkbox below it; BOTH_MODE
	// wraps the checkbox in a horizontal box first.
	switch (mode) {
	case DISABLED_MODE:
		setBorder(SwingUtils.titledBorder("Enabling", TitledBorder.DEFAULT_JUSTIFICATION, 2,3,2));
		add(SwingUtils.place(disabledBox, BorderLayout.NORTH), "West");
		break;
	case ENABLED_MODE:
		expressionField.setBorder(SwingUtils.titledBorder("Enabling Condition", TitledBorder.DEFAULT_JUSTIFICATION, 2,3,2));
		add(SwingUtils.place(disabledBox, BorderLayout.WEST, 2, 1,2,0), BorderLayout.SOUTH);			
		break;
	case BOTH_MODE:
		expressionField.setBorder(SwingUtils.titledBorder("Enabling Condition", TitledBorder.DEFAULT_JUSTIFICATION, 2,3,2));
		disabledRow = Box.createHorizontalBox();
		disabledRow.add(disabledBox);
		add(SwingUtils.place(disabledRow, BorderLayout.WEST, 2, 1,2,1), BorderLayout.SOUTH);
		break;
	default:
		setBorder(SwingUtils.titledBorder("Enabling Condition", TitledBorder.DEFAULT_JUSTIFICATION, 2,3,2));
		break;
	}
}

public EnablingConditionPanel(AppContext app, ParamSettings setting) {
	this(app, setting, DISABLED_MODE);
}

public void setExpressionType(int exprType) {
	expressionField.setExpressionClass(exprType);
}

public void setMode(int mode) {
	expressionField.setRows(mode);
}

public void setContext(ElementType type) {
	expressionField.setExpectedType(type);
}
	
@Override
public void requestFocus() {
	expressionField.requestFocus();
}

/**
 * A ticked Disabled box counts as a condition on its own, so the expression is checked only when
 * the box is clear.
 */
public boolean hasCondition() {
	if (disabledBox.isSelected()) return true;
	return expressionField.checkExpression();
}
	
public void validateExpression() throws Exception {
	// When the setting is disabled its expression is not checked, so an invalid expression does
	// not stop the caller.
	if (!disabledBox.isSelected()) {
		expressionField.checkOrThrow();
	}
}

public boolean isExpressionEmpty() {
	return Messages.isBlank(expressionField.getText()); 
}

public boolean applyChanges() {
	boolean changed = false;

	// Each field is compared with the setting and written only on a difference. The result is true
	// if either was written.
	if (disabledBox.isSelected() != setting.isDisabled()) {
		setting.setDisabled(disabledBox.isSelected());
		changed = true;
	}

	String text = expressionField.getText();
	if (!text.equals(setting.getEnablingExpr())) {
		setting.setEnablingExpr(text);
		changed = true;
	}		
	return changed;
}

public EnablingState getState() {
	EnablingState state = new EnablingState();
	state.expression = expressionField.getText();
	state.disabled = disabledBox.isSelected();
	return state;
}

/**
 * Takes Object so a value read back from a StateStore can be passed directly. Anything else,
 * including null, leaves both fields as they are.
 */
public void setState(Object settings) {
	if (settings instanceof EnablingState) {
		EnablingState state = (EnablingState) settings;
		expressionField.setText(state.expression);
		disabledBox.setSelected(state.disabled);
	}
}

public void clearState() {
	expressionField.setText(null);
	disabledBox.setSelected(false);
}

}
