/*
 * One expression editor for an ElementIterator's filter, limited to the Boolean expression class.
 * It takes the iterator's target as its context type. A "target_et" event swaps in a new context
 * type. isAvailable returns the result of the editor's saveExpression. isDataValid returns true
 * only when the text differed and was copied to the iterator, and resetSettings clears the editor.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ElementIterator;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Settings tab for the Boolean filter expression of an ElementIterator; edits are written back to
 * the iterator only in isDataValid.
 */
public class FilterPanel extends SettingsPanel {
	public static final String filterCode = "05101201";

	private ElementIterator filter;
	private ExpressionEditorPanel expressionField;

	private static final int
		defaultIndex = 0;

	public FilterPanel(MainWindow app, ElementIterator filter) {
		super(app);
		this.filter = filter;

		setTabName("Filter Expression");

		expressionField = new ExpressionEditorPanel(app, filter.getFilterExpr());
		expressionField.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
		expressionField.setInvalidMessage("Invalid Filter Expression");
		// The starting context comes from the iterator's target; onEvent replaces it when the
		// target changes.
		expressionField.setContextType(filter.getTarget());

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 3));

		add(expressionField, BorderLayout.CENTER);
	}

	@Override
	public String getDisplayName() {
		return filterCode;
	}

	@Override
	protected void onEvent(String id, Object value, Object oldValue) {
		if (id == "target_et") {
			// The value is cast to ElementType, so this event must carry one or the cast fails.
			expressionField.setContextType((ElementType)value);
		}
	}

	@Override
	public boolean isAvailable() {
		// A failed save reports the tab as not available.
		return expressionField.saveExpression();
	}

	@Override
	public boolean isDataValid() {
		String text = expressionField.getText();
		// Equal text leaves the iterator as it is and reports no change.
		if (!text.equals(filter.getFilterExpr())) {
			filter.setFilterExpr(text);
			return true;
		}
		return false;
	}

	@Override
	protected void saveSettingsTo(StateStore settings) {
		// Saved and restored under the single slot 0; loadSettingsFrom reads the same index.
		settings.put(defaultIndex, expressionField.getText());
	}

	@Override
	protected void loadSettingsFrom(StateStore settings) {
		expressionField.setText(settings.getString(defaultIndex));
	}

	@Override
	public void resetSettings() {
		expressionField.setText(null);
	}

}
