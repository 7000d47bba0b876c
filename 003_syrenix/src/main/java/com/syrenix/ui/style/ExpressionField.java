/*
 * Edits a property as a text expression: the expected result type comes from the StyleContext
 * inspector when the property is loaded. Entered text is trimmed and checked against that type
 * before it is accepted. A dialog editor can replace the text and then commit or cancel the edit.
 * The inspector must be a StyleContext, since the lookup and the check both cast it.
 */
package com.syrenix.ui.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.SwingUtils;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.TextPropertyEditor;
import com.syrenix.help.browser.ExpressionEditorDialog;
import com.syrenix.gui.components.BaseDialog;

public final class ExpressionField extends TextPropertyEditor
{
	static final Class CLASS = (new ExpressionField()).getClass();
	private Class expressionClass;
	
	public ExpressionField()
	{
	}

	@Override
	public void initialize(Property property)
	{
		super.initialize(property);
		
		// Falls back to the generic object class when the context names no type for this property
		// id.
		expressionClass = ((StyleContext)inspector).defaultClass(editedProperty.getId());
		if (expressionClass == null)
			expressionClass = FlexQueryTypes.OBJECT_CLASS;
	}
	
	@Override
	public void setValue(Object value)
	{
		setInputText((value.toString()).trim());
	}

	@Override
	public Object getValue()
	{
		return getInputText().trim();
	}
	
	@Override
	protected boolean validateInput()
	{
		String expr = getInputText().trim();
		
		try
		{
			((StyleContext)inspector).getOwner().checkExpression(
					expr, expressionClass, "Invalid Expression", null);
		}
		catch (Exception exc)
		{
			inspector.showError(exc.getMessage());
			return false;
		}
		
		return true;
	}

	@Override
	protected void openExpressionEditor()
	{
		ExpressionEditorDialog dlg = new ExpressionEditorDialog(
				(BaseDialog)SwingUtils.getWindow(inspector), getInputText());

		dlg.setTitle(editedProperty.getDisplayName());

		dlg.getEditor().setExpectedType(expressionClass);

		dlg.show();
		if (dlg.isOk())
		{
			setInputText(dlg.getExpression().trim());
			commitEdit();
		}
		else
		{
			cancelEdit();
		}
	}
}
