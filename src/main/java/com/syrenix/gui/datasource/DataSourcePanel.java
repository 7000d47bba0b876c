/*
 * Builds the data-source tab of a field element's settings: a kind combo switches a card panel
 * that holds one editor per kind (formula, attribute, location, document, field), and each card is
 * named by the string of its kind id. The constructor loads every editor from the FieldElement,
 * and onContextLoaded points them all at a new root rule. isAvailable validates only the selected
 * kind's editor, and isDataValid then writes that kind's values back to the element and reports
 * whether anything changed. saveSettingsTo and loadSettingsFrom move the same selected-kind values
 * through a StateStore keyed by small integers.
 */
package com.syrenix.gui.datasource;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.AttributeEntry;
import com.syrenix.editor.MainWindow;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ParamConstants;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.path.LocationPath;
import com.syrenix.typetree.PathSelectorPanel;
import com.syrenix.ui.AttributeTablePanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * DataSourcePanel implements the <code>Data Source</code> tab of the settings
 * dialog of a field element.
 * 
 * <p>It has a combo box to select the kind of the data source and a "card"
 * panel containing the editor for each of the possible source kinds.
 */
public class DataSourcePanel extends SettingsPanel
implements ActionListener
{
	/**
	 * Returned by getDisplayName as this panel's identifier.
	 */
	public static final String PANEL_ID = "03101520";
	/**
	 * The element being edited; it is read while the editors are built and written only by
	 * isDataValid.
	 */
	private FieldElement settings;
	//

	private JComboBox sourceCombo;
	private CardLayout sourceCardLayout;
	private JPanel sourceCards;

	private ExpressionEditorPanel formulaPanel;

	private AttributeTablePanel attributePanel;
	/**
	 * Stays null until createAttributePanel builds it, which happens after the selection listener
	 * that uses it is registered.
	 */
	private FormatPanel attributeSetting = null;

	private PathSelectorPanel locationPanel;
	private FormatPanel locationSetting;

	private FormatPanel documentSetting;

	private JComboBox fieldCombo;
	private CardLayout fieldCardLayout;
	private JPanel fieldCards;
	private JLabel fieldLabel;
	private ExpressionEditorPanel expressionPanel;

	//Source kinds, in the order of the source combo box
	private static final int FORMULA_SOURCE = 0;
	private static final int ATTRIBUTE_SOURCE = 1;
	private static final int LOCATION_SOURCE = 2;
	private static final int DOCUMENT_SOURCE = 3;
	private static final int FIELD_SOURCE = 4;
	/**
	 * Maps a combo index to a kind id; each id equals its index here, so canCopy can compare a
	 * combo index directly with FORMULA_SOURCE.
	 */
	private static final int sourceTypes[] = 
	{
		FORMULA_SOURCE,
		ATTRIBUTE_SOURCE,
		LOCATION_SOURCE,
		DOCUMENT_SOURCE,
		FIELD_SOURCE,
	};
	//
	//Keys used when the panel is saved in a StateStore
	private static final int FIELD_INDEX_KEY = 5;
	/**
	 * StateStore slots follow one layout: 0 kind, 1 formula text, 2 attribute, 3 format pattern, 4
	 * location paths, 5 field combo index, 6 field expression; slots 0 to 4 are addressed with the
	 * kind constants or with literals of the same values.
	 */
	private static final int FIELD_EXPRESSION_KEY = 6;

	public DataSourcePanel(MainWindow owner, FieldElement settings)
	{
		super(owner);
		this.settings = settings;
		// The inherited context must be set before buildSourceSelector runs, because every editor
		// created there is handed it.
		context = settings.getRootRule();

		setTabName("Data Source");
		setLayout(new BorderLayout());
		add(buildSourceSelector(), BorderLayout.CENTER);
	}

	public String getDisplayName()
	{
		return PANEL_ID;
	}

	/**
	 * Builds one card per kind in sourceTypes order and selects the element's current mode.
	 * Example: mode 2 gives selectedId 2 and shows card "2", the location editor. If mode matches
	 * no kind, selectedId stays -1 and the combo starts with no selection.
	 */
	private JPanel buildSourceSelector()
	{
		//Create the source selector combo
		int mode = settings.getMode();

		sourceCardLayout = new CardLayout();
		sourceCards = new JPanel(sourceCardLayout);

		sourceCombo = new JComboBox();
		String title;
		int selectedId = -1;
		for (int i = 0; i < sourceTypes.length; ++i)
		{
			int id = sourceTypes[i];
			title = ' ' + ParamConstants.KEY_TYPE_TITLES[id] +  ' ';
			sourceCombo.addItem(title);
			if (id == mode)
				selectedId = i;

			JPanel panel;
			switch (id)
			{
			case ATTRIBUTE_SOURCE:
				panel = createAttributePanel();
				break;
			case LOCATION_SOURCE:
				panel = createLocationPanel();
				break;
			case DOCUMENT_SOURCE:
				panel = createDocumentPanel();
				break;
			case FORMULA_SOURCE:
				panel = createFormulaPanel();
				break;
			case FIELD_SOURCE:
				panel = createFieldPanel();
				break;
			default:
				panel = new JPanel();
			}

			sourceCards.add(panel, String.valueOf(id));
		} //for (int i ...
		// The card is shown directly because the action listener is attached only afterwards, so
		// the setSelectedIndex call below cannot switch it.
		sourceCardLayout.show(sourceCards, String.valueOf(mode));

		sourceCombo.setSelectedIndex(selectedId);
		sourceCombo.addActionListener(this);
		//
		JPanel sourcePanel = new JPanel(new BorderLayout(6, 0));
		sourcePanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 4, 3));
		JLabel label = new JLabel("Data Source:");
		// fieldLabel is already non-null here because the loop above ran createFieldPanel for
		// FIELD_SOURCE.
		SwingUtils.alignLabels(label, fieldLabel);
		sourcePanel.add(label, BorderLayout.WEST);
		sourcePanel.add(sourceCombo, BorderLayout.CENTER);
		//
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(sourcePanel, BorderLayout.NORTH);
		panel.add(sourceCards, BorderLayout.CENTER);
		return panel;
	}

	private JPanel createFormulaPanel()
	{
		// The editor starts from the stored formula and receives the current context type, which
		// onContextLoaded updates later.
		formulaPanel = new ExpressionEditorPanel(application, 
				settings.getFormula());
		formulaPanel.setInvalidMessage("Invalid Formula Expression");
		formulaPanel.setKnownErrorMessage("No Formula Expression specified !");
		formulaPanel.setCaptionTitled("Formula Expression");
		formulaPanel.setContextType(context);
		//
		JPanel formPanel = new JPanel(new BorderLayout());
		formPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));
		formPanel.add(formulaPanel, BorderLayout.CENTER);
		return formPanel;
	}

	private JPanel createAttributePanel()
	{
		attributePanel = new AttributeTablePanel(context);
		attributePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));

		//Select the Attribute by object or by name
		AttributeEntry attribute = settings.getTarget();
		// Falls back to the stored attribute name when no AttributeEntry object is stored.
		if (attribute != null)
			attributePanel.selectAttribute(attribute);
		else
			attributePanel.selectAttributeByName(settings.getAttrName());

		// Keeps the format panel's kind in step with the chosen attribute; it is registered after
		// the initial selection above, so that selection never reaches attributeSetting while it
		// is still null.
		attributePanel.addSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				//Set corresponding Attribute Kind for the formatting settings
				attributeSetting.setType(attributePanel.getSelectedAttributeKind());
			}
		});

		attributeSetting = new FormatPanel(this, 
				settings.getPattern(), 
				attributePanel.getSelectedAttributeKind());
		//
		JPanel attrPanel = new JPanel(new BorderLayout());
		attrPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
		attrPanel.add(attributePanel, BorderLayout.CENTER);
		attrPanel.add(attributeSetting, BorderLayout.SOUTH);
		return attrPanel;
	}

	private JPanel createLocationPanel()
	{
		locationPanel = new PathSelectorPanel(application, context, 
				settings.getPaths());
		locationPanel.setChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				//Set corresponding location kind for the formatting settings
				locationSetting.setType(locationPanel.getQueryIndex());		
			}
		});
		// The format kind starts from the selector's query index and is refreshed by the change
		// listener above whenever the query changes.
		locationSetting = new FormatPanel(this, locationPanel.getQueryIndex(), 
				settings.getPattern());
		//
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));
		panel.add(locationPanel, BorderLayout.CENTER);
		panel.add(locationSetting, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createDocumentPanel()
	{	
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));
		//
		int kind = context != null ? context.getValueType() : 0;
		documentSetting = new FormatPanel(this, kind, settings.getPattern());
		panel.add(documentSetting, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createFieldPanel()
	{
		// Uses the same card scheme as buildSourceSelector, over ParamConstants.NUM_IDS and
		// NUM_TITLES, which are read at the same index i.
		int fieldType =  settings.getFieldType();

		fieldCardLayout = new CardLayout();
		fieldCards = new JPanel(fieldCardLayout);

		fieldCombo = new JComboBox();
		int selectedId = -1;
		for (int i = 0; i < ParamConstants.NUM_IDS.length; ++i)
		{
			int id = ParamConstants.NUM_IDS[i];
			fieldCombo.addItem(' ' + ParamConstants.NUM_TITLES[i] + ' ');
			if (id == fieldType)
				selectedId = i;

			JPanel panel;
			switch (id)
			{
			// Only field id 4 gets an editor, a string expression for a filename or URL; every
			// other id gets an empty card.
			case 4:
				expressionPanel = new ExpressionEditorPanel(application, 
						settings.getIncludedFileExpr());
				expressionPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
				expressionPanel.setInvalidMessage("Invalid Expression for Filename or URL");
				expressionPanel.setKnownErrorMessage("No Expression specified !");
				expressionPanel.setContextType(context);

				panel = new JPanel(new BorderLayout(0, 2));
				panel.setBorder(BorderFactory.createEmptyBorder(6, 4, 4, 3));
				panel.add(new JLabel("Expression for Filename or URL:"), BorderLayout.NORTH);
				panel.add(expressionPanel, BorderLayout.CENTER);
				break;
			default:
				panel = new JPanel();
			} //switch(id)

			fieldCards.add(panel, String.valueOf(id));
		} //for (int i ...
		fieldCardLayout.show(fieldCards, String.valueOf(fieldType));

		// As with the source combo, the selection is set before the listener is attached; it is -1
		// when the stored field type matches no id.
		fieldCombo.setSelectedIndex(selectedId);
		fieldCombo.addActionListener(this);
		//
		JPanel fieldPanel = new JPanel(new BorderLayout(6, 0));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 4, 3));
		fieldLabel = new JLabel("Field:");
		fieldPanel.add(fieldLabel, BorderLayout.WEST);
		fieldPanel.add(fieldCombo, BorderLayout.CENTER);
		//
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(fieldPanel, BorderLayout.NORTH);
		panel.add(fieldCards, BorderLayout.CENTER);
		return panel;
	}

	//ActionListener
	public void actionPerformed(ActionEvent e)
	{
		// Switches the card of whichever combo fired; events from any other source go to the
		// superclass handler.
		Object source = e.getSource();

		if (source == sourceCombo)
		{
			sourceCardLayout.show(sourceCards, 
					String.valueOf(sourceTypes[sourceCombo.getSelectedIndex()]));
		}
		else if (source == fieldCombo)
		{
			// An empty selection (-1, as after resetSettings) still shows the card of the first
			// field id.
			int index = fieldCombo.getSelectedIndex();
			if (index < 0)
				index = 0;
			fieldCardLayout.show(fieldCards, 
					String.valueOf(ParamConstants.NUM_IDS[index]));		
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * Pushes the new context into every editor, including hidden ones, and recomputes the format
	 * kinds derived from it, so switching kind later shows up-to-date cards.
	 */
	protected void onContextLoaded()
	{
		formulaPanel.setContextType(context);

		attributePanel.setSource(context);
		attributeSetting.setType(attributePanel.getSelectedAttributeKind());

		locationPanel.setType(context);
		locationSetting.setType(locationPanel.getQueryIndex());

		int kind = context != null ? context.getValueType() : 0;
		documentSetting.setType(kind);

		expressionPanel.setContextType(context);
	}

	//Validates the settings of the selected source kind
	public boolean isAvailable()
	{
		// Validates only the selected kind. A missing attribute or missing paths does not fail
		// outright: queryAncestor asks whether to save anyway and its answer becomes the result. A
		// bad pattern or expression returns false.
		int index = sourceCombo.getSelectedIndex();
		switch (sourceTypes[index])
		{
		case ATTRIBUTE_SOURCE:
			// An empty attribute table is accepted; only a non-empty table with nothing selected
			// raises the question.
			if (attributePanel.getAttributeCount() > 0 &&
					attributePanel.getSelectedAttribute() == null)
			{
				String msg = 
					Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", 
							"No Attribute selected !");
				return com.syrenix.ui.SwingUtils.queryAncestor(attributePanel, msg);
			}
			if (!attributeSetting.validatePattern
					(attributePanel.getSelectedAttributeKind())) 
				return false;
			break;
		case LOCATION_SOURCE:
			LocationPath paths[] = locationPanel.getPaths();
			if (paths == null)
			{
				String msg = 
					Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", 
							"No Location Path(s) specified !");
				return com.syrenix.ui.SwingUtils.queryAncestor(locationPanel, msg);
			}
			if (!locationSetting.validatePattern(locationPanel.getQueryIndex())) 
				return false;
			break;
		case DOCUMENT_SOURCE:
			int kind = context != null ? context.getValueType() : 0;
			if (!documentSetting.validatePattern(kind))
				return false;
			break;
		case FORMULA_SOURCE:
			if (!formulaPanel.saveExpression())
				return false;
			break;
		case FIELD_SOURCE:
			int fieldIndex = fieldCombo.getSelectedIndex();
			if (fieldIndex < 0)
			{
				String msg = 
					Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", 
							"No Document Field selected !");
				if (!com.syrenix.ui.SwingUtils.queryAncestor(fieldCombo, msg))
					return false;
			}
			else if (ParamConstants.NUM_IDS[fieldIndex] == 4)
			{
				if (!expressionPanel.saveExpression())
					return false;
			}
			break;
		} //switch
		return true;
	}

	public boolean isDataValid()
	{
		// Records the selected kind as the element's mode, then writes only that kind's fields and
		// leaves the other kinds' stored values untouched; the result is true if any value
		// differed.
		boolean modified = false;

		int index = sourceCombo.getSelectedIndex();
		int type = sourceTypes[index];
		if (type != settings.getMode())
		{
			settings.setMode(type);
			modified = true;
		}

		switch (type)
		{
		case ATTRIBUTE_SOURCE:
			AttributeEntry attribute = attributePanel.getSelectedAttribute();
			if (attribute != null)
			{
				// Compared by identity, so an equal but distinct entry is still written and
				// flagged as a change.
				if (attribute != settings.getTarget())
				{
					settings.setTarget(attribute);
					modified = true;
				}
			}
			else
			{
				String name = attributePanel.getSelectedName();
				// Null-aware comparison: null against a stored null is unchanged, null against "x"
				// is a change. The name is written in either case.
				if (name != null ? !name.equals(settings.getAttrName())
						: settings.getAttrName() != null)
					modified = true;
				settings.setAttrName(name);
			}
			//
			String pattern = attributeSetting.getPattern();
			if (!settings.getPattern().equals(pattern))
			{
				settings.setPattern(pattern);
				modified = true;
			}
			break;
		case LOCATION_SOURCE:
			LocationPath paths[] = locationPanel.getPaths();
			// Compares the formatted text of both path arrays, so arrays that format identically
			// count as unchanged.
			if (!LocationPath.formatPaths(paths).equals(
					LocationPath.formatPaths(settings.getPaths())))
			{
				settings.setPaths(paths);
				modified = true;
			}
			//
			pattern = locationSetting.getPattern();
			if (!settings.getPattern().equals(pattern))
			{
				settings.setPattern(pattern);
				modified = true;
			}
			break;
		case DOCUMENT_SOURCE:
			pattern = documentSetting.getPattern();
			if (!settings.getPattern().equals(pattern))
			{
				settings.setPattern(pattern);
				modified = true;
			}
			break;
		case FORMULA_SOURCE:
			String expression = formulaPanel.getText();
			if (!expression.equals(settings.getFormula()))
			{
				settings.setFormula(expression);
				modified = true;
			}
			break;
		case FIELD_SOURCE:
			int fieldIndex = fieldCombo.getSelectedIndex();
			// With no field selected, nothing beyond the mode is written for this kind.
			if (fieldIndex >= 0)
			{
				int fieldType = ParamConstants.NUM_IDS[fieldIndex];
				if (fieldType != settings.getFieldType())
				{
					settings.setFieldType(fieldType);
					modified = true;
				}
				if (fieldType == 4)
				{
					expression = expressionPanel.getText();
					if (!expression.equals(settings.getIncludedFileExpr()))
					{
						settings.setIncludedFileExpr(expression);
						modified = true;
					}
				}
			}
			break;
		}
		return modified;
	}

	protected void saveSettingsTo(StateStore sto)
	{
		// Stores the kind in slot 0, then only the selected kind's values.
		int index = sourceCombo.getSelectedIndex();
		int type = sourceTypes[index];
		sto.put(FORMULA_SOURCE, type);

		switch (type)
		{
		case ATTRIBUTE_SOURCE:
			sto.put(2, attributePanel.getSelectedAttribute());
			sto.putString(DOCUMENT_SOURCE, attributeSetting.getPattern());
			break;
		case LOCATION_SOURCE:
			sto.putObject(4, locationPanel.getPaths());
			sto.putString(DOCUMENT_SOURCE, locationSetting.getPattern());
			break;
		case DOCUMENT_SOURCE:
			sto.putString(DOCUMENT_SOURCE, documentSetting.getPattern());
			break;
		case FORMULA_SOURCE:
			String expression = formulaPanel.getText();
			sto.put(ATTRIBUTE_SOURCE, expression);
			break;
		case FIELD_SOURCE:
			index = fieldCombo.getSelectedIndex();
			sto.put(FIELD_INDEX_KEY, index);
			// The index is checked before NUM_IDS is read because -1 is stored for an empty
			// selection.
			if (index >= 0 && ParamConstants.NUM_IDS[index] == 4)
			{
				expression = expressionPanel.getText();
				sto.put(FIELD_EXPRESSION_KEY, expression);
			}
			break;
		}
	}

	protected void loadSettingsFrom(StateStore sto)
	{
		// A stored kind that is absent from sourceTypes leaves the panel untouched. Setting the
		// combo index below fires the action listener, which shows the matching card.
		int type = sto.getInt(FORMULA_SOURCE);
		int index = ArrayUtil.indexOf(sourceTypes, type);
		if (index < 0) return;

		sourceCombo.setSelectedIndex(index);

		switch (type)
		{
		case ATTRIBUTE_SOURCE:
			AttributeEntry attribute = (AttributeEntry)sto.get(2);
			attributePanel.selectAttribute(attribute);
			// The format kind is re-read from the table after the selection and before the pattern
			// is applied.
			attributeSetting.setType(attributePanel.getSelectedAttributeKind());
			attributeSetting.setPattern(sto.getString(DOCUMENT_SOURCE));
			break;
		case LOCATION_SOURCE:
			// Stored paths are applied only while the type registry is the same. Otherwise the current
			// paths stay, and the format type is still refreshed from them.
			if (application.getTemplate().getDsm() == application.getTypeRegistry())
			{
				LocationPath paths[] = (LocationPath[])sto.get(4);
				locationPanel.setPaths(paths);
			}
			locationSetting.setType(locationPanel.getQueryIndex());
			locationSetting.setPattern(sto.getString(DOCUMENT_SOURCE));			
			break;
		case DOCUMENT_SOURCE:
			documentSetting.setPattern(sto.getString(DOCUMENT_SOURCE));
			break;
		case FORMULA_SOURCE:
			String expression = sto.getString(ATTRIBUTE_SOURCE);
			formulaPanel.setText(expression);
			break;
		case FIELD_SOURCE:
			index = sto.getInt(FIELD_INDEX_KEY);
			// Setting the field combo likewise switches the field card through actionPerformed.
			fieldCombo.setSelectedIndex(index);
			if (index >= 0 && ParamConstants.NUM_IDS[index] == 4)
			{
				expression = sto.getString(FIELD_EXPRESSION_KEY);
				expressionPanel.setText(expression);
			}
			break;
		}
	}

	public void resetSettings()
	{
		// Returns to the formula kind and clears every editor; the field combo is left empty while
		// actionPerformed shows the first field card.
		sourceCombo.setSelectedIndex(0);
		formulaPanel.setText(null);
		attributePanel.clear();
		attributeSetting.reset();
		locationPanel.setPaths((LocationPath[])null);
		locationSetting.reset();
		documentSetting.reset();
		fieldCombo.setSelectedIndex(-1);
		expressionPanel.setText(null);
	}

	public boolean canCopy()
	{
		// Any kind except the first (formula, index 0) can be copied; with formula selected,
		// copying needs some editor of any kind to hold content.
		if (sourceCombo.getSelectedIndex() != FORMULA_SOURCE)
			return true;

		if (formulaPanel.isTextNonEmpty())
			return true;
		if (attributePanel.hasSelection())
			return true;
		if (locationPanel.getPaths() != null)
			return true;
		if (documentSetting.hasPattern())
			return true;
		if (fieldCombo.getSelectedIndex() >= 0)
			return true;

		return false;
	}
}
