package com.syrenix.g.parameters;

import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.NamedStyle;
import com.syrenix.gui.components.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Style properties panel used to edit basic style attributes.
 * It is used by owner <code>StyleDialog</code>.
 */
class StylePropertiesPanel extends SettingsPanel implements ActionListener
{
	/* Help file topic ID */
	public static final String helpId = "03101513";

	private StyleDialog styleEditor;

	private JTextField nameField;
	private JRadioButton paragraphRadio;
	private JRadioButton characterRadio;
	private JCheckBox localStyleCheck;
	private JTextArea descriptionArea;

	/* Parameter bag indexes */
	private static final int	INDEX_NAME				= 0;
	private static final int	INDEX_TYPE				= 1;
	private static final int	INDEX_LOCAL				= 2;
	private static final int	INDEX_DESCRIPTION		= 3;

	/**
	 * Constructs new <code>StylePropertiesPanel</code> dialog
	 * for given style set being edited.
	 *
	 * @param styleEditor	style editor used by owner.
	 *
	 * @see StyleDialog
	 */
	StylePropertiesPanel(StyleDialog styleEditor)
	{
		super(styleEditor.getContext());

		this.styleEditor = styleEditor;

		/* Get style edited field */
		NamedStyle style = styleEditor.getEditedStyle();

		/* Create fields */
		setHelpTopic("General");

		nameField = new JTextField(style.getName(), 20);
		// Every edit to the name updates the dialog title at once with the trimmed text.
		nameField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				updateStyleName();
			}

			public void removeUpdate(DocumentEvent e)
			{
				updateStyleName();
			}

			public void insertUpdate(DocumentEvent e)
			{
				updateStyleName();
			}
		});


		/* Style type: 0 - paragraph, 1 - character */
		paragraphRadio = new JRadioButton("Paragraph Style", 
			(style.getType() == 0));
		characterRadio = new JRadioButton("Character Style", 
			(style.getType() == 1));

		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(paragraphRadio);
		typeGroup.add(characterRadio);

		// A fixed type also gets no listeners, so these buttons never toggle the table.
		if (style.isTypeFixed())
		{
			/* Style type is fixed - disable radio buttons */
			paragraphRadio.setEnabled(false);
			characterRadio.setEnabled(false);
		} else
		{
			/* Enable listening for paragraph/character
			   style selection */
			paragraphRadio.addActionListener(this);
			characterRadio.addActionListener(this);
		}

		localStyleCheck = new JCheckBox("Local Style", style.isLocal());

		/* Create panel with GridBagLayout */
		JPanel panel = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		panel.setLayout(gb);

		GridBagConstraints constr = new GridBagConstraints();
		constr.fill = GridBagConstraints.HORIZONTAL;

		// Row 1 is the label plus the name field, which ends the row and takes the extra width.
		// Row 2 holds the type controls.
		constr.weightx = 0;
		JLabel label = new JLabel("Name:");
		constr.gridwidth = 1;
		constr.weightx = 0;
		constr.insets = new Insets(12, 5, 2, 8);
		gb.setConstraints(label, constr);
		panel.add(label);
		constr.gridwidth = GridBagConstraints.REMAINDER;
		constr.weightx = 1;
		constr.insets = new Insets(12, 0, 2, 3);
		gb.setConstraints(nameField, constr);
		panel.add(nameField);

		constr.weightx = 0;
		constr.gridwidth = 1;
		label = new JLabel("Type:");
		constr.insets = new Insets(8, 5, 4, 0);
		gb.setConstraints(label, constr);
		panel.add(label);
		constr.insets = new Insets(8, 0, 4, 6);
		gb.setConstraints(paragraphRadio, constr);
		panel.add(paragraphRadio);
		gb.setConstraints(characterRadio, constr);
		panel.add(characterRadio);

		constr.insets = new Insets(8, 12, 4, 0);
		gb.setConstraints(localStyleCheck, constr);
		panel.add(localStyleCheck);

		// This label ends row 2, and with weightx 1 it takes the spare width so the controls stay
		// at the left.
		label = new JLabel(Messages.EMPTY);
		constr.weightx = 1;
		constr.insets = new Insets(8, 0, 4, 2);
		constr.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(label, constr);
		panel.add(label);

		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(
			SwingUtils.createTitledBorder("Description", 
				0, 2, 3, 2)
		);
		descriptionArea = new JTextArea(style.getDescription());
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionPanel.add(new JScrollPane(descriptionArea), 
			BorderLayout.CENTER);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));

		add(panel, BorderLayout.NORTH);
		add(descriptionPanel, BorderLayout.CENTER);
	}
	
	@Override
	public String getTabId ()
	{
		return helpId;
	}
	
	/* Event listener for style name text field. Updates
	   the title of parent style editor dialog. */
	void updateStyleName() 
	{
		String name = nameField.getText().trim();
		styleEditor.updateTitle(name);
	}

	/* Implementation of <code>ActionListener</code> interface.
	   Reacts on selection in one of radio buttons "Paragraph Style"
	   or "Character Style." */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		// Only paragraph styles use the table, so choosing Character Style disables it.
		if (source == paragraphRadio)
			styleEditor.setTableEnabled(true);
		else if (source == characterRadio)
			styleEditor.setTableEnabled(false);
		else
			super.actionPerformed(event);
	}

	/* Requests style name according to its absence or duplication
	   by notifying user. */
	@Override
	public boolean isEnabledInTab ()
	{
		String name = nameField.getText().trim();
		
		// A name that is blank after trimming is rejected.
		if (name.length() == 0)
		{
			showInfo(nameField, "No Style Name specified !");
			return false;
		}
		
		/* Check for duplicate style, but don't include
		   currently edited style into check */
		NamedStyle duplicate = styleEditor.getStyleSet().findStyle(name);
		// The style being edited is excluded by identity, so keeping its own name passes.
		if (duplicate != null && duplicate != styleEditor.getOriginalStyle())
		{
			showInfo(
				nameField,
				Messages.format(
					"Style name \"%1%\" is already in use.\nPlease, select another name !",
					name)
			);
			return false;
		}
		
		return true;
	}
	
	/* Overriden <code>validateInput</code> method just updates
	   common style parameters from controls on this panel. */
	@Override
	public boolean validateInput ()
	{
		NamedStyle style = styleEditor.getEditedStyle();
		boolean modified = false;

		/* Apply edited style name */
		String name = nameField.getText().trim();
		if (!name.equals(style.getName()))
		{
			style.setName(name);
			modified = true;
		}

		// If neither button is selected, the type becomes 1 (character).
		int type = (paragraphRadio.isSelected()) ? 
			0 : 1;

		if (type != style.getType())
		{
			style.setType(type);
			modified = true;
		}
		if (localStyleCheck.isSelected() != style.isLocal())
		{
			style.setLocal(localStyleCheck.isSelected());
			modified = true;
		}
		// The description is stored trimmed. A null description compares unequal and is replaced.
		String description = descriptionArea.getText().trim();
		if (!description.equals(style.getDescription()))
		{
			style.setDescription(description);
			modified = true;
		}
		return modified;
	}
	
	/**
	 * Stores <code>StylePropertiesPanel</code> settings.
	 */
	@Override
	protected void collectSettings(StateStore bag)
	{
		// The name is stored untrimmed; trimming happens only in validateInput.
		bag.put(INDEX_NAME, nameField.getText());
		// The type uses the same 0 and 1 values as TextStyle.
		bag.put(INDEX_TYPE, 
			(paragraphRadio.isSelected() ? 
				0 : 
				1));
		bag.put(INDEX_LOCAL, localStyleCheck.isSelected());
		bag.put(INDEX_DESCRIPTION, descriptionArea.getText());
	}

	/**
	 * Applies loaded <code>StylePropertiesPanel</code> settings.
	 */
	@Override
	protected void applySettings(StateStore bag)
	{
		nameField.setText(bag.getString(INDEX_NAME));
		// Any other value leaves the radio buttons and the table state unchanged.
		switch (bag.getInt(INDEX_TYPE))
		{
			case 0 :
				paragraphRadio.setSelected(true);
				styleEditor.setTableEnabled(true);
				break;

			case 1 :
				characterRadio.setSelected(true);
				styleEditor.setTableEnabled(false);
				break;
		}
		localStyleCheck.setSelected(bag.getBoolean(INDEX_LOCAL));
		descriptionArea.setText(bag.getString(INDEX_DESCRIPTION));
	}

	/* Method clears current edited style name, description,
	   and checkbuttons. */
	@Override
	public void resetSettings ()
	{
		// Reset leaves the type radio buttons as they are.
		nameField.setText(null);
		localStyleCheck.setSelected(false);
		descriptionArea.setText(null);
	}
}
