package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.editor.MainWindow;
import com.syrenix.util.LengthUnit;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.PropertyProvider;

/**
 * Allows to specify attributes of a given element used during table processing.
 */
public class TableStyleEditor extends StylePanel implements PropertyProvider
{

/*------
	constants
------*/
/**
 * Type-id of the Settings Page handled.
 */
public static final String TYPE_ID = "03101535";

/*------
	attributes
------*/
/**
 * Additional provider of the attributes inherited from the
 * parent element.
 */
private PropertyProvider parentSource;

/*------
	methods
------*/
/**
 * Creates the new TableStyleEditor instance for the given element.
 * The attributes will be inherited from the provided context element
 * and provider.
 */
public TableStyleEditor(MainWindow application, FormulaControl element, PropertyProvider parentSource)
{
	super(application);
	this.parentSource = parentSource;
	buildUi(element, this, new int[]{ 100663296 }, null);
	editor.setColumnWidths(new int[]{ 260, 330, 60 });
	setTabName("Table");
}

/**
 * Returns the type-id of the Settings Page handled.
 */
public String getDisplayName()
{
	return TYPE_ID;
}

/**
 * PropertyProvider implementation.
 */
public Object getValueById(int id)
{
	// Rows 101720066 and 101720067 inherit the effective value of row 101720065. If that row is
	// absent, parentSource is asked.
	switch (id) {
	case 101720066:
	case 101720067:
		{
		PropertyRow row = editor.getVisiblePropertyAt(101720065);
		if (row != null)
			return row.getEffectiveValue();
		}
		break;

	// Default of 2 points, converted to the application's length unit and rounded. Measured in
	// points, this yields 2.0.
	case 101724161:
		{
		LengthUnit lengthUnit = application.getLengthUnit();
		return new Float(lengthUnit.roundValue(
			lengthUnit.fromPoints(2f)));
		}

	// Rows 101724162 and 101724163 follow row 101724161 in the same way.
	case 101724162:
	case 101724163:
		{
		PropertyRow row = editor.getVisiblePropertyAt(101724161);
		if (row != null)
			return row.getEffectiveValue();
		}
		break;

	default:
		// A sub-attribute of group 0x06300000 inherits from its main row. For example, 0x06300100
		// reads row 0x06300000.
		if ((id & 0x7ff00000) == 103809024) {
			int subId = id & 0xF00;
			if (subId != 0) {
				int mainId = id & ~0xF00;
				PropertyRow row = editor.getVisiblePropertyAt(mainId);
				if (row != null)
					return row.getEffectiveValue();
			}
		}
		break;
	}
	return parentSource != null ? parentSource.getValueById(id) : null;
}

/**
 * Handles the property change events.
 */
public void onChanged(RowChangeEvent event)
{
	super.onChanged(event);
	switch (event.getIndex()) {
	case 101720065:
	case 101724161:
		refreshView();
		break;
	default:
		// Only a main attribute, with sub bits 0, triggers a refresh. Sub-attribute edits do not.
		if ((event.getIndex() & 0x7ff00000) == 103809024) {
			int subId = event.getIndex() & 0xF00;
			if (subId == 0) //main attribute
				refreshView();
		}
		break;
	}
}

}
