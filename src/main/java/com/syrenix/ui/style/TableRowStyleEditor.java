package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateContext;
import com.syrenix.editor.MainWindow;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.PropertyProvider;

/**
 * Allows to specify attributes that belong to a table row.
 */
public class TableRowStyleEditor extends StylePanel implements PropertyProvider
{
/*------
	constants
------*/
/**
 * Type-id of the Settings Page handled.
 */
public static final String TYPE_ID = "03101543";

/*------
	attributes
------*/
/**
 * Context whose parent supplies the inherited values.
 */
private TemplateContext sourceStyle;

/*------
	methods
------*/
/**
 * Creates the new TableRowStyleEditor instance for the given element.
 * @param element the edited element.
 * @param sourceStyle context whose parent supplies the inherited values.
 */
public TableRowStyleEditor(MainWindow application, FormulaControl element, 
	TemplateContext sourceStyle)
{
	super(application);
	this.sourceStyle = sourceStyle;
	buildUi(element, this, new int[]{ 117440512 },
		(sourceStyle instanceof Section) ? new int[]{ 118489088 } : null);
	getEditor().setColumnWidths(new int[]{ 270, 330, 60 });
	setTabName("Table Row");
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
	// Only sub-attributes of group 0x07400000 have inherited values. Every other id yields null.
	switch (id & 0x7ff00000) {
	case 121634816:
		int subId = id & 0xF00;
		if (subId != 0) {
			// A sub-attribute returns its main row's explicit value. Otherwise it takes the value
			// from sourceStyle's parent context, which must be non-null.
			PropertyRow row = editor.getVisiblePropertyAt(id & 
				~0xF00);
			if (row != null && !row.isUsingDefault())
				return row.getEffectiveValue();
			//else inherited value required
			return sourceStyle.getParentContext().getValueById(id);
		}
		break;
	}
	return null;  //no inherited values
}

/**
 * Handles the property change events.
 */
public void onChanged(RowChangeEvent event)
{
	super.onChanged(event);
	switch (event.getIndex() & 0x7ff00000) {
	case 121634816:
		int subId = event.getIndex() & 0xF00;
		// Only a main attribute change refreshes the view.
		if (subId == 0) //main attribute
			refreshView();
		break;
	}
}

}
