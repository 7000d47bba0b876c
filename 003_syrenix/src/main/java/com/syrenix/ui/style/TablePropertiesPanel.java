/*
 * Supplies values for unset table properties by mirroring related properties in the same editor,
 * and falls back to another provider when no rule applies. Edits to a source property refresh the
 * editor so that the mirrored entries show their new values.
 */
package com.syrenix.ui.style;

import com.syrenix.util.LengthUnit;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;
import com.syrenix.element.FormulaControl;
import com.syrenix.ui.AppContext;

public class TablePropertiesPanel extends BaseStylePanel 
									implements PropertyProvider
{
	public static final String ID = "03101535";

	//-------------------------------------------------------------------------

	private PropertyProvider fallbackProvider;
	
	//-------------------------------------------------------------------------
	// constructors
	//-------------------------------------------------------------------------
	
	public TablePropertiesPanel(AppContext appContext, FormulaControl attributes,
									PropertyProvider fallbackProvider)
	{
		super(appContext);
		this.fallbackProvider = fallbackProvider;
		
		int[] properties = new int[] {100663296};
		
		initEditor(attributes, this, properties, null);
		editor.setColumnWidths(new int[] {260, 330, 60});

		setTabTitle("Table");
	}

	@Override
	public String getTabId()
	{
		return ID;
	}

	public Object getProperty(int propertyId)
	{
		switch (propertyId)
		{
		// Both ids take the value of 101720065. If that property is absent, the lookup goes to the
		// fallback provider.
		case 101720066:
		case 101720067:
			{
				Property property = editor.getPropertyAt(101720065);
				if (property != null)
					return property.getValue();
			}
			break;
			
		case 101724161:
			{
				LengthUnit measureUnit = appContext.getMeasureUnit();
				// Always answers here, without the fallback: 2 points converted to the current
				// measure unit and rounded by that unit.
				float size = measureUnit.fromPoints(2f);
				return new Float(measureUnit.roundValue(size));
			}
			
		case 101724162:
		case 101724163:
			{
				Property property = editor.getPropertyAt(101724161);
				if (property != null)
					return property.getValue();
			}
			break;
			
		default:
			// Example: 103809281 has 0x100 set, so it reads base id 103809025.
			if ((propertyId & 0x7ff00000) == 103809024)
			{
				// Variant ids (bits 0xf00 set) take the value of their base property
				if ((propertyId & 0xf00) != 0)
				{
					Property property = editor.getPropertyAt(propertyId & ~0xf00);
					if (property != null)
						return property.getValue();
				}
			}
			break;
		}

		// No match found, try our other providers.
		if (fallbackProvider != null)
			return fallbackProvider.getProperty(propertyId);
		
		return null;
	}

	@Override
	public void handleEvent(com.syrenix.inspector.ChangeEvent2 event) 
	{
		super.handleEvent(event);
		
		int propertyId = event.getPropertyId();
		
		switch (propertyId)
		{
		case 101720065:
		case 101724161:
			refreshEditor();
			break;
		
		default:
			if ((propertyId & 0x7ff00000) == 103809024)
			{
				// Only base ids, those with no 0xf00 bits, trigger a refresh, because variants
				// take their values from them.
				if ((propertyId & 0xf00) == 0)
					refreshEditor();
			}
		}
	}
}
