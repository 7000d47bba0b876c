package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.expression.AttributeKey;
import com.syrenix.paths.LocationPath;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ParamConstants;
import com.syrenix.typetree.PathListPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog box which is used to build / edit
 * the <b>AttributeKey</b> object.
 */
public class SubkeyDialog extends BaseDialog implements ActionListener {
	
	
	//the context element type
	private ElementType context2;
	
	//the edited subkey
	private AttributeKey subkey;
	
	//subkey ordering panel
	private OrderingPanel orderingPanel;
	
	//supported source types (0 = formula expression, 2 = location paths)
	private int[] SOURCE_TYPES = {						
			0,
			2
	};
	
	/**
	 * One of the values in SOURCE_TYPES (0 or 2). It picks the visible card and the branch taken
	 * in buildSubkey and canFinish.
	 */
	private int sourceType;
	/**
	 * Parallel to SOURCE_TYPES: typeButtons[i] selects SOURCE_TYPES[i].
	 */
	private JRadioButton[] typeButtons;	
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private PathListPanel locationPanel;
	/**
	 * Set only when the formula card is built. actionPerformed compares event sources against it.
	 */
	private ExpressionEditorPanel formulaPanel = null;

	//subkey type label
	private JTextField typeField;

	
	/**
	 * A null orig starts a new subkey. After hasValidInput, getSubkey returns a freshly built key
	 * rather than orig.
	 */
	public SubkeyDialog(SubkeyPanel subkeyPanel, AttributeKey orig, ElementType context)
	{
		//create the dialog box
		super(subkeyPanel.getDialogOwner(), true, false);

		context2 = context;

		//create a new subkey if one is not
		//already given
		if(orig == null) {
			subkey = new AttributeKey();
			setTitle("New Subkey");
		} else {
			subkey = orig;
			setTitle("Edit Subkey");
		}
		
		//build the user interface
		//first build the subkey form panel
		JPanel formPanel = new JPanel(new BorderLayout());
		formPanel.add(buildTypePanel(), BorderLayout.CENTER);
		formPanel.add(buildTypeLabelPanel(), BorderLayout.SOUTH);
		
		//then create the field panel
		JPanel fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.setBorder(new CompoundBorder(SwingUtils.createPanelBorder(), new EmptyBorder(0, 2, 8, 2)));
		fieldPanel.add(formPanel, BorderLayout.CENTER);

		//next create the subkey ordering panel
		orderingPanel = new OrderingPanel(subkeyPanel, subkey, true);
		fieldPanel.add(orderingPanel, BorderLayout.SOUTH);

		//create and add buttons to this dialog
		JPanel buttonPanel = addButtons(OK_CANCEL_HELP_BUTTONS);
		
		//finally add subcomps to the dialog
		Container container = getContentPane();
		container.setLayout(new BorderLayout(0, 2));
		container.add(fieldPanel, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);
		
		//refresh display
		refreshDisplay();
		
		//lay out components and place this dialog
		pack();
		resetDialogId();
		placeWindow(460, 460);
		centerOnOwner();		
	}
	
	
	private JPanel buildTypePanel()
	{
		//set current source type
		sourceType = subkey.getSourceType();
		
		//create the subkey type panel
		JPanel comp = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		int cnt = SOURCE_TYPES.length;
		JRadioButton button;
		typeButtons = new JRadioButton[cnt];
		ButtonGroup typeGroup = new ButtonGroup();
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		
		for(int i = 0; i < cnt; ++i) {
			int type = SOURCE_TYPES[i];
			// The label is looked up by source type value, so VALUE_SOURCE_LABELS needs an entry
			// at index 2.
			button = new JRadioButton(ParamConstants.VALUE_SOURCE_LABELS[type], type == sourceType);
			button.addActionListener(this);
			typeButtons[i] = button;
			typeGroup.add(button);
			comp.add(button);

			// A type added to SOURCE_TYPES without a case here would add a null card.
			JPanel panel = null;			
			switch(type) {
			
			case 0:
				panel = buildFormulaPanel();
				break;					
						
			case 2:
				panel = buildLocationPanel();
				break;
			}
			
			// Cards are named by the type's decimal string ("0" or "2"), which is the name passed
			// to cardLayout.show.
			cardPanel.add(panel, String.valueOf(type));			               
		}
		
		//show the card of the current source type
		cardLayout.show(cardPanel, String.valueOf(sourceType));

		//create main panel
		comp = new JPanel(new BorderLayout(8, 0));
		comp.setBorder(new EmptyBorder(6, 4, 1, 2));
		comp.add(new JLabel("Data Source:"), BorderLayout.WEST);
		// All radio buttons were added to the same flow panel, so the first button's parent is
		// that panel.
		comp.add(typeButtons[0].getParent(), BorderLayout.CENTER);
		
		//set the main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		mainPanel.add(comp, BorderLayout.NORTH);
		mainPanel.add(cardPanel, BorderLayout.CENTER);
		
		return mainPanel;
	}
	
	private JPanel buildLocationPanel()
	{
		locationPanel = new PathListPanel(context, context2, subkey.getLocationPaths());
		// Any change to the path list re-derives the subkey type label.
		locationPanel.setChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refreshDisplay();
			}
		});
				
		return locationPanel;
	}

	private boolean validateLocations() {
		LocationPath[] paths = locationPanel.getPaths();
		
		// Only a null path array asks the user. Accepting the query lets the dialog finish with no
		// paths.
		if(paths == null) {
		
			String msg = Messages.format(
				"%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
				"No Location Path(s) specified !");

			return SwingPainter.dispatchQuery(locationPanel, msg);
		}
		
		return true;
	}
	
	private JPanel buildFormulaPanel() {
		formulaPanel = new ExpressionEditorPanel(context, subkey.getExpression());
		formulaPanel.setTitledBorder("Formula Expression");
		formulaPanel.setInvalidText("Invalid Subkey Expression");
		formulaPanel.setTemplateMessage("No Expression specified !");
		formulaPanel.setExpectedType(context2);
		formulaPanel.setActionListener(this);
		
		return formulaPanel;
	}
	
	private JPanel buildTypeLabelPanel()
	{
		typeField = new JTextField();
		typeField.setEditable(false);
		typeField.setFont(this.context.fonts.fieldFont);
		typeField.setForeground(Color.blue);
		typeField.setMargin(new Insets(0, 2, 0, 2));

		JPanel panel = new JPanel(new BorderLayout(8, 0));
		panel.setBorder(new EmptyBorder(2, 3, 6, 2));
		panel.add(new JLabel("Subkey Type:"), BorderLayout.WEST);     
		panel.add(typeField, BorderLayout.CENTER);
			
		return panel;
	}	
	
	/**
	 * Refreshes the subkey type field and the case sensitivity option.
	 */
	private void refreshDisplay()
	{
		//update type field
		AttributeKey temp = buildSubkey();
		typeField.setText(temp.getTypeName());

		//update case sensitive check box
		orderingPanel.updateCaseSensitiveEnabled(temp);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Formula edits refresh the type only once the expression is complete.
		if(source == formulaPanel) {
			if(formulaPanel.isComplete()) {
				refreshDisplay();
				formulaPanel.showPendingMessage();
			}
		} else {
			//check if a source type button was clicked
			for(int i = typeButtons.length; --i >= 0;) {
				if(source == typeButtons[i]) {
					sourceType = SOURCE_TYPES[i];
					cardLayout.show(cardPanel, String.valueOf(sourceType));
					refreshDisplay();
					return;
				}
			}
	
			super.actionPerformed(e);
		}
	}
	
	public boolean canFinish() {
		// Only the editor of the current source type is validated. The hidden card's content is
		// ignored.
		switch(sourceType) {

      case 0:
         if(!formulaPanel.checkExpression())
            return false;
         break;
		
		case 2:
			if(!validateLocations())
				return false;
			break;
		}

		return true;
	}

/**
 * Rebuilds the subkey from the dialog settings.
 */
	public boolean hasValidInput() {
		//rebuild the subkey
		subkey = buildSubkey();
		// Always succeeds, because validation happens in canFinish.
		return true;
	}

/**
 * Rebuilds the subkey based on the chosen characteristics.
 */
	private AttributeKey buildSubkey() {
		
		AttributeKey temp = null;
	
		//init new subkey based on subkey type
		switch(sourceType) {

		case 0:
			String s = formulaPanel.getText().trim();
			temp = new AttributeKey(s);
			break;
		
		case 2:
			LocationPath[] paths = locationPanel.getPaths();
			temp = new AttributeKey(paths);
			break;

		default:
			// an unlisted kind shows the formula card, so the key is built from it
			temp = new AttributeKey(formulaPanel.getText().trim());
		}
		
		//set ordering fields
		orderingPanel.applyTo(temp);
		
		//set atomic type
		try {
			// A failed resolution is ignored and leaves the type unresolved, which disables the
			// Case sensitive box through refreshDisplay.
			temp.resolveAtomicType(context.getEvaluationContext(), context2, null, false);
		} catch(SyreNixException ae) {
			//an invalid expression leaves the type unresolved
		}
		
		return temp;
	}

	/**
	 * Returns the new subkey built within this
	 * dialog box.
	 */
	public AttributeKey getSubkey() {
		return subkey;
	}
}
