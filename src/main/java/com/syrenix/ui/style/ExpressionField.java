package com.syrenix.ui.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.ui.BaseDialog;
import com.syrenix.expression.ui.ExpressionEditorDialog;
import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.BaseEditor;
import com.syrenix.c.inspector.PropertyRow;

/**
 * Editor of expression values.
 */
public final class ExpressionField extends BaseEditor
{

/*------
	constants
------*/
/**
 * Class of this editor.
 */
static final Class VALUE_CLASS = new ExpressionField().getClass();

/*------
	attributes
------*/
/**
 * Expected result type of the expression.
 */
private Class resultType;

/*------
	methods
------*/
/**
 * Class-based initialization after instantiation.
 */
public void configureRow(PropertyRow row)
{
	super.configureRow(row);
	//get expected result type of the expression
	resultType = ((StyleValueEditor)table).getDefaultClass(this.row.getDescriptor());
	if (resultType == null)
		resultType = FlexQueryTypes.OBJECT_CLASS;
}

/**
 * Sets the value to be edited.
 */
public void setValue(Object value)
{
	// value must be non-null, since toString is called on it.
	setText(value.toString().trim());
}

/**
 * Returns the edited value.
 */
public Object getValue()
{
	return getText().trim();
}

/**
 * Checks the text in the control.
 * Returns true in case the expression is valid else false.
 */
protected boolean isTextValid()
{
	String expression = getText().trim();
	// Any exception from compiling marks the text invalid, and its message is shown to the user.
	try {
		((StyleValueEditor)table).getOwner().
			evaluateTypeChecked(expression, resultType, "Invalid Expression", null);
		return true;
	} catch (Exception e) {
		table.showMessage(e.getMessage());
		return false;
	}
}

/**
 * Performs the button click action.
 */
protected void openEditor()
{
	ExpressionEditorDialog dialog = new ExpressionEditorDialog(
		(BaseDialog)SwingUtils.findWindow(table), getText());
	dialog.setTitle(row.getPath());
	dialog.getEditor().setExpressionClass(resultType);
	dialog.show();
	// The trimmed dialog text is committed only on OK. Any other close cancels the edit.
	if (dialog.isOkPressed()) {
		setText(dialog.getText().trim());
		commitEdit();
	} else
		cancelEdit();
}

}
