/*
 * Edits text style properties in a tab and acts as its own property provider, supplying derived
 * and inherited values for properties left at default. A size and its percentage of a base size
 * are alternatives: setting one explicitly resets the other to default, so it is recomputed from
 * the first. Unset values are looked up in the fallback provider, then the chosen style, then the
 * paragraph tab's style and finally the model scope. Change events update these linked properties
 * and then repaint a sample label built in the side panel.
 */
package com.syrenix.ui.style;

import com.syrenix.util.ColumnLayout;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.SwingUtils;
import com.syrenix.inspector.ChangeEvent2;
import com.syrenix.inspector.Property;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.ValueScope;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.NamedStyle;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.EdgeStyleBorder;
import com.syrenix.gui.components.ScriptLabel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class StyleEditorPanel extends BaseStylePanel 
									implements PropertyProvider
{
	public static final String ID = "03101533";
	
	//-------------------------------------------------------------------------

	private PropertyProvider fallbackProvider;
	private boolean fixedSize;
	private ScriptLabel sampleText;
	private EdgeStyleBorder sampleBorder;
	
	//-------------------------------------------------------------------------
	// constructors
	//-------------------------------------------------------------------------
	
	public StyleEditorPanel(AppContext appContext, FormulaControl attributes,
								PropertyProvider fallbackProvider)
	{
		super(appContext);
		this.fallbackProvider = fallbackProvider;

		int[] extraIds = null;
		// Extra ids 16777216 and 38797312 are added only when attribute 201326593 is present.
		if (attributes.getAttribute(201326593) != null)
			extraIds = new int[] { 16777216, 38797312 };

		// When set, the percentage is read-only and sizes are computed against a fixed base of 10.
		fixedSize = attributes.getBoolean(201326595);
		
		initEditor(attributes, this, new int[] {33554432, 16777216}, extraIds);
		editor.setColumnWidths(new int[] {250, 350, 60});

		setTabTitle("Text");
	}

	public StyleEditorPanel(AppContext appContext, FormulaControl attributes)
	{
		this(appContext, attributes, null);
	}

	@Override
	public String getTabId()
	{
		return ID;
	}
	
	@Override
	protected void onCreated()
	{
		// Only one of the two may hold an explicit value, and a stored size takes precedence over
		// the percentage.
		if (fixedSize)
		{
			Property pctProp = editor.getPropertyAt(34668546);
			if (pctProp != null)
				pctProp.setEditable(false);
		}
		else
		{
			if (!editor.getPropertyAt(34668545).isDefault())
			{
				Property pctProp = editor.getPropertyAt(34668546);
				if (pctProp != null)
					pctProp.setDefault(true);
			}
		}
		
		updateSizeControls();
	}

	@Override
	protected JPopupMenu createSettingsMenu()
	{
		// Without the style reference property, the inherited menu is used unchanged.
		Property styleRef = editor.getPropertyAt(16777216);
		if (styleRef == null)
			return super.createSettingsMenu();

		JPopupMenu menu = new JPopupMenu();

		addEditItems(menu);

		menu.addSeparator();
		
		addResetItems(menu);

		addDefaultsItems(menu);
		
		menu.addSeparator();

		JMenuItem jmi = new JMenuItem("Styles...");
		menu.add(jmi);
		jmi.setActionCommand("Styles...");
		jmi.addActionListener(this);

		jmi = new JMenuItem("Copy to New Style...");
		menu.add(jmi);
		jmi.setActionCommand("Copy to New Style...");
		// Tags the item with style type 1, the index that StyleItemRenderer uses for its second
		// icon.
		jmi.putClientProperty(NamedStyle.STYLE_TYPE_KEY, ArrayUtil.toInteger(1));
		jmi.addActionListener(this);
		
		return menu;
	}
	
	@Override
	protected JComponent createSidePanel()
	{
		JPanel dataPanel = new JPanel(new ColumnLayout());
		dataPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		sampleText = new ScriptLabel("Sample Text Sample Text");
		dataPanel.add(sampleText);
		sampleBorder = new EdgeStyleBorder();
		// The edge border draws the edited sides, and the empty border adds 2 pixels of horizontal
		// space between that border and the text.
		sampleText.setBorder(BorderFactory.createCompoundBorder(
						sampleBorder, BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		
		JScrollPane sampleSP = new JScrollPane(dataPanel);
		sampleSP.setBorder(SwingUtils.createPanelBorder());
		return sampleSP;
	}
	
	@Override
	protected void onRefresh()
	{
		// Requires createSidePanel to have run, because both sample fields are created there.
		sampleText.load(editor);
		sampleBorder.setAllSides(37748736, editor);
		sampleText.revalidate();
		sampleText.repaint();
	}

	//-------------------------------------------------------------------------
	// property provider 
	//-------------------------------------------------------------------------
	
	public Object getProperty(int propertyId)
	{
		Object value = null;
		
		switch (propertyId)
		{
		// The size is derived only from an explicit percentage. For example, 150 percent of a base
		// of 12 gives 18 before ArrayUtil.roundSize.
		case 34668545:
			{
				// Font size computed from the percentage of the base size
				Property pctProp = editor.getPropertyAt(34668546);
				if (pctProp != null && !pctProp.isDefault())
				{
					float pct = pctProp.getFloatValue();
					float baseSize = fixedSize ? 10 : appContext.getDocumentSettings().getFontSize();
					value = new Float(ArrayUtil.roundSize(baseSize * pct / 100f));
				}
			}
			break;
		
		// Inverse of the size case: a size of 18 on a base of 12 gives 150 before
		// ArrayUtil.roundPercent.
		case 34668546:
			if (fixedSize)
				value = ArrayUtil.DEFAULT_PERCENT;
			else
			{
				float fontSize = editor.getFloatAt(34668545);
				float baseSize = fixedSize ? 10 : appContext.getDocumentSettings().getFontSize();
				value = new Float(ArrayUtil.roundPercent(fontSize / baseSize * 100));
			}
			break;
		
		case 38797568:
		case 38797569:
			// Returns null at once, skipping the fallback and style lookups, so these two stay
			// empty unless 38797313 holds 2.
			if (editor.getIntAt(38797313) != 2)
				return null;
			break;
		}

		// A locally derived value takes precedence over the fallback provider, and either one ends
		// the lookup.
		if (value == null && fallbackProvider != null)
			value = fallbackProvider.getProperty(propertyId);

		if (value != null)
			return value;

		// Ids are grouped by the bits in 0x7ff00000, and the two groups listed here are never
		// taken from styles or the scope.
		switch (propertyId & 0x7ff00000)
		{
		case 16777216:
		case 38797312:
			break;

		default:
			// Try the style, then the paragraph style, then the scope.
			Property property = editor.getPropertyAt(16777216);
			if (property != null && !property.isDefault())
			{
				NamedStyle styleItem = (NamedStyle)property.getValue();
 				// The break leaves the switch at once, so the paragraph style and the scope are
 				// consulted only when this style does not define the id.
 				if (styleItem.definesProperty(propertyId, appContext.getDocumentSettings()))
				{
					value = styleItem.getProperty(propertyId);
					break;
				}
			}

			ParagraphPanel parPanel = (getDialog() != null) ? (ParagraphPanel) getDialog().getTab("03101536") : null;
			if (parPanel != null)
			{
				Property pProperty = parPanel.getEditor().getPropertyAt(50331648);
				if (pProperty != null && !pProperty.isDefault())
				{
					NamedStyle styleItem = (NamedStyle)pProperty.getValue();
					if (styleItem.definesProperty(propertyId, appContext.getDocumentSettings()))
					{
						value = styleItem.getProperty(propertyId);
						break;
					}
				}
			}

			ValueScope scope = editor.getModelData().getScope();
			if (scope != null)
				value = scope.getProperty(propertyId);
		}

		return value;
	}

	@Override
	public void handleEvent(ChangeEvent2 event)
	{
		super.handleEvent(event);

		switch (event.getPropertyId())
		{
		case 16777216:
			// Calls the inherited refresh rather than this class's override, so updateSizeControls
			// is skipped, and returns before the onRefresh at the end.
			super.refreshEditor();
			return;

		case 34668545:
			{
				Property pctProp = editor.getPropertyAt(34668546);
				if (pctProp != null)
				{
					// An explicit size makes the percentage default again, and update lets it show
					// the value derived from the size.
					if (!editor.getPropertyAt(34668545).isDefault())
						pctProp.setDefault(true);
					pctProp.update();
				}
			}
			break;

		case 34668546:
			{
				Property sizeProp = editor.getPropertyAt(34668545);
				// Mirrors the size case: an explicit percentage resets the size, so getProperty
				// computes the size from it.
				if (!editor.getPropertyAt(34668546).isDefault())
					sizeProp.setDefault(true);
				sizeProp.update();
			}
			break;

		case 38797313:
			// Leaving value 2 clears both dependent properties before they are disabled, and the
			// method returns before onRefresh.
			if (editor.getIntAt(38797313) != 2)
			{
				editor.getPropertyAt(38797568).setDefault(true);
				editor.getPropertyAt(38797569).setDefault(true);
			}

			updateSizeControls();

			return;

		default:
		}

		onRefresh();
	}

	@Override
	protected void onPropertyChanged(String propertyName, 
											Object oldValue, Object newValue)
	{
		if (propertyName == "par_style")
		{
			refreshEditor();
			return;
		}

		if (propertyName == "styles")
		{
			// Finishes any open cell edit before the style reference is reloaded with the changed
			// style list.
			editor.stopEditing();

			Property styleRef = editor.getPropertyAt(16777216);
			editor.reloadProperty(styleRef);
			editor.refresh();
		}
	}

	private void updateSizeControls()
	{
		Property spacing = editor.getPropertyAt(38797568);
		if (spacing != null)
		{
			// Both dependent properties are enabled only while 38797313 holds 2, which matches the
			// null rule in getProperty.
			boolean enabled = (editor.getIntAt(38797313) == 2);
			spacing.setEnabled(enabled);
			editor.getPropertyAt(38797569).setEnabled(enabled);

			editor.refresh();
		}
	}
	
	@Override
	public void refreshEditor()
	{
		// Enablement is updated before the inherited refresh so that the redraw shows it.
		updateSizeControls();
		super.refreshEditor();
	}
}
