package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.editor.MainWindow;

/**
 * Property editor panel for the list item properties
 */
public class ListItemPanel extends StylePanel {
	public static final String TYPE_CODE = "05080801";

	/**
	 * Creates an editor for list item properties
	 */
	public ListItemPanel(MainWindow owner, FormulaControl element) {
		// The base constructor runs buildUi itself and passes no parent provider.
		super(owner, element, null, new int[] { 167772160 }, null);
		setTabName("List Item");
	}

	/**
	 * @override
	 */
	public String getDisplayName() {
		return TYPE_CODE;
	}
}
