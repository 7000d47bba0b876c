/*
 * Edits table row properties and, as a provider, answers for variant ids in group 121634816. It
 * returns the base property's explicit value, or else asks the source's own provider. When the
 * source is a Section, id 118489088 is added to the editor. Changes to base ids in that group
 * refresh the editor so that the variants show their new values.
 */
package com.syrenix.ui.style;

import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.TemplateContext;
import com.syrenix.element.Section;
import com.syrenix.ui.AppContext;

public class TableRowPanel extends BaseStylePanel 
									implements PropertyProvider
{
	public static final String ID = "03101543";

	//-------------------------------------------------------------------------
	
	private TemplateContext source;
	
	//-------------------------------------------------------------------------
	// constructors
	//-------------------------------------------------------------------------

	public TableRowPanel(AppContext appContext, 
							FormulaControl attributes, TemplateContext source)
	{
		super(appContext);
		this.source = source;
		
		int[] properties = new int[] { 117440512 };
		
		int[] extraIds = null;
		if (source instanceof Section)
			extraIds = new int[] { 118489088 };
		
		initEditor(attributes, this, properties, extraIds);
		getEditor().setColumnWidths(new int[] {270, 330, 60});

		setTabTitle("Table Row");
	}

	@Override
	public String getTabId()
	{
		return ID;
	}
	
	//-------------------------------------------------------------------------
	// property provider 
	//-------------------------------------------------------------------------

	public Object getProperty(int propertyId)
	{
		switch (propertyId & 0x7ff00000)
		{
		case 121634816:
			if ((propertyId & 0xf00) != 0)
			{
				// Example: with 0x200 set, id 121635329 reads base id 121634817. A base left at
				// default defers to the source instead.
				Property property = editor.getPropertyAt(propertyId & ~0xf00);
				if (property != null && !property.isDefault())
				{
					return property.getValue();
				}
				return source.getPropertyProvider().getProperty(propertyId);
			}
			break;
		}

		// Base ids and every other group get null here, with no fallback provider.
		return null;
	}
	
	@Override
	public void handleEvent(ChangeEvent2 event)
	{
		super.handleEvent(event);

		int propertyId = event.getPropertyId();
		
		switch (propertyId & 0x7ff00000)
		{
		case 121634816:
			if ((propertyId & 0xf00) == 0)
			{
				refreshEditor();
				return;
			}
			break;
		}
	}
}
