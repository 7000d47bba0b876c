package com.syrenix.locationrule;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Settings tab for the Boolean filter expression of an ElementIterator; edits are written back to
 * the iterator only in validateInput.
 */
public class FilterExpressionPanel extends SettingsPanel {
	public static final String filterCode = "05101201";

	private ElementIterator filter;
	private ExpressionEditorPanel expressionField;

	private static final int
		defaultIndex = 0;

	public FilterExpressionPanel(AppContext app, ElementIterator filter) {
		super(app);
		this.filter = filter;

		setHelpTopic("Filter Expression");

		// The editor starts from the iterator's current filter and is checked against the
		// iterator's target element type.
		expressionField = new ExpressionEditorPanel(app, filter.getFilter());
		expressionField.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
		expressionField.setInvalidText("Invalid Filter Expression");
		expressionField.setExpectedType(filter.getTargetType());

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 3));

		add(expressionField, BorderLayout.CENTER);
	}

	@Override
	public String getTabId() {
		return filterCode;
	}

	@Override
	protected void onPropertyChanged(String id, Object value, Object oldValue) {
		// Keeps the expected type in step with the target element type when that property changes
		// after construction.
		if (id == "target_et") {
			expressionField.setExpectedType((ElementType)value);
		}
	}

	@Override
	public boolean isEnabledInTab() {
		// The tab counts as enabled only while the expression passes the editor's check.
		return expressionField.checkExpression();
	}

	@Override
	public boolean validateInput() {
		String text = expressionField.getText();
		// Returns true only when the text differs from the stored filter, so an unchanged dialog
		// reports no modification.
		if (!text.equals(filter.getFilter())) {
			filter.setFilter(text);
			return true;
		}
		return false;
	}

	@Override
	protected void collectSettings(StateStore settings) {
		// Saved and restored under the single slot 0; applySettings reads the same index.
		settings.put(defaultIndex, expressionField.getText());
	}

	@Override
	protected void applySettings(StateStore settings) {
		expressionField.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		expressionField.setText(null);
	}

}
