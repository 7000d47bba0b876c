/*
 * Edits an IteratorLocationRule through four regions: matching element types with an Any switch, a
 * boolean matching condition, an ordered list of location steps, and recursive/disabled options.
 * Each change to types, condition or steps rebuilds the Result Rule preview through
 * updateResultText. The same type context feeds the condition editor, the step sub-dialogs, path
 * validation and the preview: defaultLocation when Any is checked, otherwise the panel's selected
 * types. Steps are created and edited in ElementLocationDialog. They can be copied, pasted or
 * replaced through the application's shared SelectionState, which accepts limits to LocationRule
 * objects. canConfirm chains the validations that must pass before the dialog closes.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.editor.SelectionState;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.LocationRule;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.ui.BaseDialog;
import com.syrenix.util.BlankIcon;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.Selectable;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Modal dialog that edits a clone of a IteratorLocationRule. The caller's rule is never written to.
 * canApply copies the dialog state into the clone and compares it with the original to report
 * whether anything changed.
 */
public class LocationRuleDialog extends BaseDialog implements Selectable, ActionListener, ListSelectionListener, UndoableEditListener {

	private TypeRegistry typeRegistry;
	private ElementType defaultLocation;
	
	private IteratorLocationRule workingRule;
	private IteratorLocationRule originalRule;
	
	private static final int[] elementTypeOrder = {
		3,
		0, 
		1, 
		2 
	};
	private ElementTypeSelectPanel elementTypePanel;
	private JCheckBox anyTypeCheckBox;
	
	private ExpressionEditorPanel conditionEditor = null;
	
	private DefaultListModel stepListModel;
	/**
	 * Inserted as a String row while a new step is being defined. Code that casts rows to
	 * LocationRule must never reach this index.
	 */
	private String placeholderText = "???";
	
	private JList stepList;
	private JButton newButton;
	private JButton editButton;
	private JButton copyStepsButton;
	private JButton pasteButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;	
	
	private JTextArea resultArea;
	
	private JCheckBox recursiveCheckBox;
	private JLabel recursiveIconLabel;
	
	/**
	 * Read only in canApply; unlike recursiveCheckBox it has no listener and no icon.
	 */
	public JCheckBox disabledCheckBox;
	
	
	public LocationRuleDialog(BaseDialog host, ElementType defaultLocation, IteratorLocationRule rule, ElementType initialType) {
		super(host, true, false);
		typeRegistry = context.getTypeRegistry();
		
		this.defaultLocation = defaultLocation;
		
		this.originalRule = rule; 
		// All edits go to this clone, and originalRule stays as the reference for the change check
		// in canApply.
		this.workingRule = (IteratorLocationRule) rule.clone();
		
		setTitle("Location Rule Builder");
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createPanelBorder(),
				BorderFactory.createEmptyBorder(0, 2, 4, 2)));
		// The element type panel is built first because createConditionPanel calls
		// updateCondition, which reads anyTypeCheckBox and elementTypePanel.
		p.add(createElementTypePanel(initialType), BorderLayout.NORTH);
		p.add(SwingUtils.createSplitPane(
						createConditionPanel(),
						SwingUtils.createSplitPane(createStepsPanel(), createResultPanel(), 1.0), 
						0.4),			
			  BorderLayout.CENTER);
		p.add(createOptionsPanel(), BorderLayout.SOUTH);
				
		JPanel btnPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
		btnPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(p, BorderLayout.CENTER);
		c.add(btnPanel, BorderLayout.SOUTH);		

		// Runs only after every region exists, because it reads anyTypeCheckBox, elementTypePanel,
		// conditionEditor and stepListModel.
		updateResultText();
		
		pack();
		resetLayoutKey();
		restoreBounds(480, 560, 700, 0);
		centerOnScreen();
	}
	
	/**
	 * Uses defaultLocation as the type initially selected in the element type panel.
	 */
	public LocationRuleDialog(BaseDialog host, ElementType defaultLocation, IteratorLocationRule rule) {
		this(host, defaultLocation, rule, defaultLocation);
	}

	
	private JPanel createElementTypePanel(ElementType initialType) {
		
		elementTypePanel = new ElementTypeSelectPanel(context, elementTypeOrder, false);
		elementTypePanel.setActionListener(this);
		elementTypePanel.setPasteAllowed(true);
		elementTypePanel.setBorder( 
				SwingUtils.createTitledBorder("Matching Element Type(s)", 
						0, 2, 
						3, 2) );
	
		elementTypePanel.setSelectedType(initialType);
		// The rule's node tests are loaded after the initial selection. Any then starts checked
		// exactly when that leaves the panel empty, meaning the rule has no type restriction.
		elementTypePanel.setTypes( workingRule.getNodeTests() );
		
		anyTypeCheckBox = new JCheckBox("Any", elementTypePanel.isEmpty());
		anyTypeCheckBox.addActionListener(this);
		elementTypePanel.add(SwingUtils.wrapInPanel(anyTypeCheckBox, BorderLayout.NORTH), BorderLayout.WEST);

		updateElementTypeState();
		
		return elementTypePanel;
	}
	
	/**
	 * When Any is checked the type panel is disabled and its type cleared. Otherwise it is
	 * re-enabled and restoreSavedTypes is called on it.
	 */
	private void updateElementTypeState() {
		if(anyTypeCheckBox.isSelected()) {
			elementTypePanel.setEnabled(false);
			elementTypePanel.setType(null);
		}
		else {
			elementTypePanel.setEnabled(true);
			elementTypePanel.restoreSavedTypes();
		}
	}
	/**
	 * Shows an error and fails only when Any is off and no type is chosen. Adding or editing a
	 * step and confirming all call it first.
	 */
	private boolean validateElementTypes() {
		
		if(!anyTypeCheckBox.isSelected() && elementTypePanel.isEmpty()) {
			showError(elementTypePanel, "No Matching Element Type(s) specified !");
			return false;
		}
		
		return true;
	}

	private JPanel createConditionPanel() {
		
		conditionEditor = new ExpressionEditorPanel(
				context, workingRule.getText() );
		conditionEditor.setCaptionTitled("Matching Condition");
		conditionEditor.setExpressionClass( FlexQueryTypes.BOOLEAN_CLASS );
		conditionEditor.setInvalidMessage("Invalid Expression for Matching Condition");
		
		conditionEditor.addUndoListener(this);
				
		updateCondition();
		
		return conditionEditor;
	}

	/**
	 * The condition's context type follows the Any switch, so the expression is checked against
	 * the types it will actually be applied to.
	 */
	private void updateCondition() {		
		 
		conditionEditor.setContextType( 
				anyTypeCheckBox.isSelected() ? 
						defaultLocation : 
						elementTypePanel.snapshotTypes() );
	}

	private JPanel createStepsPanel() {
		
		stepListModel = new DefaultListModel();
		// The list model holds the working rule's steps as LocationRule objects. Every later
		// operation reads, edits and reorders the steps here, not in workingRule, until canApply
		// rebuilds the path.
		Enumeration en = new com.syrenix.util.ArrayEnumeration(workingRule.getPath().getSteps());
		while(en.hasMoreElements())
			stepListModel.addElement( en.nextElement() );	
		stepList = new JList(stepListModel);
		stepList.setFont(context.toolIcons.textFont);
		stepList.setVisibleRowCount(5);
		stepList.addListSelectionListener(this);
		stepList.addMouseListener(new MouseAdapter() {
			
			public void mousePressed(MouseEvent e) {
				// A right press on an unselected row first selects that row, so the popup acts on
				// the row under the pointer.
				if(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					int i = stepList.locationToIndex(e.getPoint());
					if(i >= 0 && !stepList.isSelectedIndex(i))
						stepList.setSelectedIndex(i);
				}
				// The popup check runs on both press and release because Swing platforms differ in
				// which of the two events is the popup trigger.
				handlePopup(e);
			}
			
			public void mouseReleased(MouseEvent e) {
				handlePopup(e);			
			}
			
			private void handlePopup(MouseEvent e) {
				if(e.isPopupTrigger() && stepList.getSelectedIndex() >= 0) {
					stepList.requestFocus();
					JPopupMenu popup = createStepPopupMenu();
					SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
				}					
			}

			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
					editStep();
				}
			}			
		});
		
	
		newButton = new JButton("New");
		editButton = new JButton("Edit");
		copyStepsButton = new JButton("Copy");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Delete");
		upButton = new JButton("Up");
		downButton = new JButton("Down");

		// These stay disabled until a selection exists. updateButtonStates then sets them on each
		// selection change.
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);

		JButton[] buttons = { 
				newButton, editButton, copyStepsButton, pasteButton, deleteButton, upButton, downButton
		};
		
		Insets margins = new Insets(0, 7, 0, 7);
		
		Box bb = Box.createHorizontalBox();
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setMargin(margins);
			buttons[i].addActionListener(this);
			if(i > 0)
				bb.add( Box.createHorizontalStrut(5) );
			bb.add(buttons[i]);
		}
		
		JPanel p = new JPanel( new ColumnLayout(1, 4) );
		p.add(bb);		
		
		JPanel p2 = new JPanel( new BorderLayout(0, 5) );
		p2.setBorder( SwingUtils.createTitledBorder("Element Location Steps", 
				0, 2, 
				3, 2) );
		p2.add( new JScrollPane(stepList), BorderLayout.CENTER );
		p2.add(p, BorderLayout.SOUTH);
		
		// Selecting the first step fires valueChanged, which sets the button states for a
		// non-empty list.
		if(!stepListModel.isEmpty())
			stepList.setSelectedIndex(0);
		
		return p2;
	}

	/**
	 * Copy and Delete need at least one selected row. Edit, Up and Down need exactly one, and
	 * Up/Down also need a neighbour: with 4 steps and row 3 selected, Up is on and Down is off.
	 * Paste depends on whether the shared selection holds any LocationRule.
	 */
	private void updateButtonStates() {
		int[] selection = stepList.getSelectedIndices();
		int ns = selection.length;
		
		boolean b = ns > 0;
		copyStepsButton.setEnabled(b);
		deleteButton.setEnabled(b);
		
		b = ns == 1;
		editButton.setEnabled(b);

		if(b) {
			int i = stepList.getSelectedIndex();
			upButton.setEnabled( i > 0);
			downButton.setEnabled( i < stepListModel.size() - 1 );
		}
		else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

		boolean clipboardHasWs = context.getSelectionState().anyMatch(this);
		pasteButton.setEnabled(clipboardHasWs);
		
	}

	private JPopupMenu createStepPopupMenu() {
		
		int[] selection = stepList.getSelectedIndices();
		// Items that act on a single step are enabled only for a one-row selection. Copy and
		// Delete stay enabled because the popup only opens when some row is selected.
		boolean enableItem = selection.length == 1;
		int index = 0;
		
		if(enableItem)
			index = selection[0];
		
		boolean clipboardHasWs = context.getSelectionState().anyMatch(this);
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem mi;

		mi = new JMenuItem("New...");
		mi.setActionCommand("New...");
		mi.addActionListener(this);
		mi.setEnabled(enableItem);
		menu.add(mi);
		
		menu.addSeparator();
		
		mi = new JMenuItem("Edit...");
		mi.setActionCommand("Edit...");
		mi.addActionListener(this);
		mi.setEnabled(enableItem);
		menu.add(mi);

		menu.addSeparator();
		
		mi = new JMenuItem("Move Up", context.toolIcons.moveUpIcon);
		mi.setActionCommand("Move Up");
		mi.addActionListener(this);
		mi.setEnabled( enableItem && index > 0 );
		menu.add(mi);

		mi = new JMenuItem("Move Down", context.toolIcons.moveDownIcon);
		mi.setActionCommand("Move Down");
		mi.addActionListener(this);
		mi.setEnabled( enableItem && index < stepListModel.size() - 1);
		menu.add(mi);
		
		menu.addSeparator();
	
		mi = new JMenuItem("Copy");
		mi.setActionCommand("Copy");
		mi.addActionListener(this);
		menu.add(mi);
				
		mi = new JMenuItem("Paste");
		mi.setActionCommand("Paste");
		mi.addActionListener(this);
		mi.setEnabled(clipboardHasWs);
		menu.add(mi);

		mi = new JMenuItem("Replace");
		mi.setActionCommand("Replace");
		mi.addActionListener(this);
		mi.setEnabled(clipboardHasWs && enableItem);
		menu.add(mi);
		
		menu.addSeparator();
	
		mi = new JMenuItem("Delete");
		mi.setActionCommand("Delete");
		mi.addActionListener(this);
		menu.add(mi);
		
		return menu;
	}

	public boolean accepts(Object wo) {
		return wo instanceof LocationRule;
	}

	/**
	 * Finds the element type that step index starts from. It scans backwards from index - 1, so
	 * for index 3 it checks 2, then 1, then 0, and takes the union of the nearest step's non-empty
	 * node tests. If no earlier step has node tests, it falls back to the rule's own matching
	 * types. Rows at or after index, including a placeholder, are never cast.
	 */
	private ElementType findLocationTypeBefore(int index) {
		ElementType result = null;
		for(int i = index; --i >= 0; ) {
			LocationRule step = (LocationRule) stepListModel.get(i);
			if(step.getNodeTests().length > 0) {
				result = TypeRegistry.makeUnion(step.getNodeTests());
				break;
			}
		}
		if(result == null)
			result = anyTypeCheckBox.isSelected() ?
				defaultLocation : elementTypePanel.snapshotTypes();
		
		return result;
	}

	private void addStep() {
		
		if(!validateElementTypes()) return;
		
		int currentIndex = stepList.getSelectedIndex();
		// The new step goes right after the selected row, or at the top when nothing is selected.
		// For example, with row 2 selected it goes in at 3.
		int index = currentIndex >= 0 ? currentIndex + 1 : 0;
		
		if(index < stepListModel.size())
			stepListModel.add(index, placeholderText);
		else
			stepListModel.addElement(placeholderText);
		// The placeholder is selected so the list shows where the step will land while the
		// sub-dialog is open.
		stepList.setSelectedIndex(index);
   		
   		ElementType  locType = findLocationTypeBefore(index);
   		ElementLocationDialog subDialog = new ElementLocationDialog(this, null, locType);  
   		subDialog.show();
   		
		if(subDialog.isOkPressed()) {
			stepListModel.set(index, subDialog.getRule());
			updateResultText();
		}
		else {
			// On cancel the placeholder is removed and the earlier selection restored, leaving the
			// list as it was.
			stepListModel.remove(index);
			stepList.setSelectedIndex(currentIndex);
		}
	}

	private void editStep() {
		if(!validateElementTypes()) return;
		
		int index = stepList.getSelectedIndex();
		if(index < 0)
			return;	

   		LocationRule step = (LocationRule) stepListModel.get(index);
   		ElementType locType = findLocationTypeBefore(index);
   		ElementLocationDialog subDialog = new ElementLocationDialog(this, step, locType);  
   		subDialog.show();
		if(subDialog.isOkPressed()) {
			stepListModel.set(index, subDialog.getRule());
			updateResultText();
		}
	}

	private void copySteps() {
		
		Object[] values = stepList.getSelectedValues();
		
		// The shared selection is cleared and refilled with the selected step objects. Other
		// editors that accept LocationRule can then paste them.
		SelectionState ws = context.getSelectionState();
		ws.reset();
		ws.setContext(context);
		for(int i = 0; i < values.length; i++)
			ws.add(values[i]);

		pasteButton.setEnabled(true);
	}
	
	private void pasteSteps() {
		if(!context.checkStockChanges(this))
			return;
		
		int[] selection = stepList.getSelectedIndices();
		
		// Pasted steps go right after the last selected row, or at the top without a selection.
		// With rows 1 and 3 selected and two copies, they land at 4 and 5.
		int startIdx = selection.length > 0 ? 
				selection[selection.length - 1] + 1 : 0;
		
		Vector<Object> copies = context.getSelectionState().filter(this);
		for(int i = 0; i < copies.size(); i++) {
			LocationRule step = (LocationRule) copies.get(i);
			// Each pasted step is a clone, so the list never shares step objects with the shared
			// selection or with other pastes.
			stepListModel.add( startIdx + i, step.clone() );
		}

		// The pasted block is selected with the first pasted row as the lead, and that row is
		// scrolled into view.
		stepList.setSelectionInterval(startIdx + copies.size() - 1, startIdx);
		stepList.ensureIndexIsVisible(startIdx);
		
		updateResultText();
		stepList.requestFocus();		
	}

	private void replaceSteps() {
		if(JOptionPane.showConfirmDialog(this, "Replace Step?", "Confirmation", 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) 
				!= JOptionPane.YES_OPTION)
			return;
		
		if(!context.checkStockChanges(this))
			return;
		
		int index = stepList.getSelectedIndex();
		int lastIdx = index;
		
		Vector<?> steps = context.getSelectionState().filter(this);
		for(int i = 0; i < steps.size(); i++) {
			LocationRule step = (LocationRule) steps.get(i);
			// The first copied step overwrites the selected row and the rest are inserted after
			// it. Replacing row 2 with three copies yields rows 2, 3 and 4, and lastIdx ends at 4.
			if(i == 0)
				stepListModel.set(lastIdx, step.clone());
			else
				stepListModel.add( ++lastIdx, step.clone());
		}
		
		stepList.setSelectionInterval(lastIdx, index);
		stepList.ensureIndexIsVisible(index);
		
		updateResultText();
		stepList.requestFocus();		
	}
	
	private void deleteSteps() {
		
		int[] selection = stepList.getSelectedIndices();
		
		String msg;
		
		if(selection.length == 1)
			msg = "Delete Step?";
		else
			msg = Messages.format("%1% Steps will be deleted !\n\nWould you like to continue?", 
					String.valueOf(selection.length));
		
		if( JOptionPane.showConfirmDialog(
				this, msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		
		// Rows are removed from the highest index down, so each removal leaves the lower selected
		// indices still valid.
		for(int i = selection.length; --i >= 0; )
			stepListModel.removeElementAt(selection[i]);
		
		// Picks the row that followed the last deleted one. Deleting {1, 3, 4} from 6 rows gives 4
		// - 2 = 2 among the 3 rows left. Deleting {4, 5} from 6 rows gives 5 - 1 = 4, which equals
		// the new size, so the last row, 3, is selected. An emptied list selects nothing.
		int i = selection.length - 1;
		i = selection[i] - i;
		if(i == stepListModel.size())
			i--;
		if(i >= 0) 
			stepList.setSelectedIndex(i);

		updateResultText();
		stepList.requestFocus();	
	}

	private void swapSteps(int i1, int i2) {		 
		// DefaultListModel.set returns the element it replaced. The old row i2 therefore goes into
		// i1 in one statement, and the selection follows the moved step to i2.
		stepListModel.set(i1, stepListModel.set(i2, stepListModel.get(i1))); 
		stepList.setSelectedIndex(i2);
		stepList.ensureIndexIsVisible(i2);
		
		updateResultText();
		stepList.requestFocus();
	}
	
	
	private boolean validateLocationPaths() {


		ElementType locationType = anyTypeCheckBox.isSelected() ? 
				defaultLocation : elementTypePanel.snapshotTypes();

		// The path is validated from the rule's own matching types. A LocationPathException only
		// warns: answering Yes keeps the path anyway, and answering No blocks confirmation and
		// returns focus to the step list.
		LocationPath locationPath = new LocationPath( stepListModel.elements());
		try {
			locationPath.validate(locationType);
		} 
		catch (LocationPathException ex) {
			int ret = JOptionPane.showConfirmDialog(
					this, 
					Messages.format("The generator may be unable to correctly evaluate the specified Location Path:\n\n" +
							"%1%\n\n" +
							"%2%\n\n" +
							"Would you like to use it anyway ?",  
							locationPath.toText(locationType), ex.getMessage()),
					"SyreNix",
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE);
			
			if(ret != JOptionPane.YES_OPTION) {
				stepList.requestFocus();
				return false;
			}			
		}
		return true;
	}
	
	private JPanel createResultPanel() {
		resultArea = new JTextArea(Messages.EMPTY);
		resultArea.setLineWrap(true);
		resultArea.setWrapStyleWord(true);
		resultArea.setEditable(false);
		resultArea.setFont(context.toolIcons.textFont);
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder( SwingUtils.createTitledBorder("Result Rule", 
				0, 2, 
				3, 2) );
		p.add(new JScrollPane(resultArea), BorderLayout.CENTER);
		p.add(Box.createVerticalStrut(80), BorderLayout.EAST);
		return p;		
	}
	
	private void updateResultText() {
		
		StringBuffer sb = new StringBuffer();
				
		// Each part of the preview is formatted with a 15-character limit.
		int maxLength = 15;
		// The preview reads "types[condition] -> steps". "???" stands for missing types, when Any
		// is off and none are chosen, or for an empty step list. With Any checked, an empty type
		// array is formatted. The brackets appear only when the formatted condition is not empty.
		if(!anyTypeCheckBox.isSelected() && elementTypePanel.isEmpty())
			sb.append("???");
		else 
		
		sb.append( 
				LocationPath.formatTypes(
					anyTypeCheckBox.isSelected() ? 
							ElementType.EMPTY_ARRAY : elementTypePanel.getTypesArray(), 
					maxLength) );
				
		String s = typeRegistry.getElementQueryCache().formatExpression(
				conditionEditor.getText(), maxLength);
					
		if(s.length() > 0)
			sb.append('[').append(s).append(']');
		
		sb.append(" -> ");			
		if(stepListModel.isEmpty())
			sb.append("???");
		else
		
		sb.append( 
				LocationPath.formatSteps(

					anyTypeCheckBox.isSelected() ? defaultLocation : elementTypePanel.snapshotTypes(),
					stepListModel.elements(), 
					maxLength) );
		
		resultArea.setText(Messages.toDisplayText(sb.toString()));
		// Caret at 0 keeps the start of the preview in view after each rebuild.
		resultArea.setCaretPosition(0);
	}

	private JPanel createOptionsPanel() {

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(4, 2, 3, 4));
		
		recursiveCheckBox = new JCheckBox("Recursive Rule", workingRule.isRecursive());
		recursiveCheckBox.setMargin( new Insets(0, 0, 0, 1) );
		recursiveCheckBox.addActionListener(this);
		p.add(recursiveCheckBox, BorderLayout.WEST);
		
		recursiveIconLabel = new JLabel();
		recursiveIconLabel.setHorizontalAlignment(JLabel.LEFT);
		p.add(recursiveIconLabel, BorderLayout.CENTER);
		Icon icon = context.getResourceLoader().getIcon("com/syrenix/icons/dialogs/recursive-rule.gif");

		recursiveIconLabel.setIcon(icon);
		recursiveIconLabel.setDisabledIcon(new BlankIcon(icon.getIconWidth(), icon.getIconHeight()));
		// The icon shows only while the rule is recursive; when disabled, the label shows a blank
		// icon of the same size, so the layout does not shift.
		recursiveIconLabel.setEnabled( workingRule.isRecursive() );	
					
		disabledCheckBox = new JCheckBox("Disabled", workingRule.isDisabled());
		p.add(disabledCheckBox, BorderLayout.EAST);		
		
		return p;
	}

	
	public void actionPerformed(ActionEvent e) {
		
		Object src = e.getSource();
		
		if(src == anyTypeCheckBox) {
			 updateElementTypeState();
			 updateCondition();
			 updateResultText();
		}
		else 			
		if(src == elementTypePanel) {
			
			if(anyTypeCheckBox.isSelected()) {
				anyTypeCheckBox.setSelected(false);
				updateElementTypeState();
			}
			updateCondition();
			updateResultText();
		}
		else {
			
			// Buttons are matched by source and popup items by their action command, so each
			// operation can be reached both ways. Events that match nothing, such as the dialog's
			// own buttons, go to BaseDialog.
			String actionCommand = e.getActionCommand();
			
			if(src == newButton || actionCommand == "New...")
				addStep();
			else
			if(src == editButton || actionCommand == "Edit...")
				editStep();
			else
			if(src == copyStepsButton || actionCommand == "Copy")
				copySteps();
			else
			if(src == pasteButton || actionCommand == "Paste")
				pasteSteps();
			else
			if(actionCommand == "Replace")
				replaceSteps();
			else
			if(src == deleteButton || actionCommand == "Delete")
				deleteSteps();
			else
			if(src == upButton || actionCommand == "Move Up") {
				int index = stepList.getSelectedIndex();
				swapSteps(index, index - 1);
			}
			else
			if(src == downButton || actionCommand == "Move Down") {
				int index = stepList.getSelectedIndex();
				swapSteps(index, index + 1);
			}
			else
			if(src == recursiveCheckBox) {
				// Only the icon changes here; the checkbox state is copied into the rule in
				// canApply.
				recursiveIconLabel.setEnabled( recursiveCheckBox.isSelected() );
			}
			else
				super.actionPerformed(e);
		}
	}
	

	public void valueChanged(ListSelectionEvent e) {
		if(e.getSource() == stepList) {
			updateButtonStates();
		}
	}

	
	/**
	 * Each edit in the condition editor rebuilds the preview, so the Result Rule follows the typed
	 * text.
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		updateResultText();
	}

	
	/**
	 * The checks run in order and stop at the first failure: element types, then saving the
	 * condition expression, then the location path warning.
	 */
	public boolean canConfirm() {
		if(!validateElementTypes())
			return false;
		
		if(!conditionEditor.saveExpression())
			return false;
		
		if(!validateLocationPaths())
			return false;
		
		return true;
	}
	
	
	public boolean canApply() {
		
		// A null node test array stores "Any" in the rule.
		workingRule.setNodeTests( anyTypeCheckBox.isSelected() ? 
				null : 
				elementTypePanel.getTypesArray() );
		
		workingRule.setText(conditionEditor.getText());

		// The path is rebuilt from the list model in its displayed order, so reordering in the
		// list changes step order in the rule.
		workingRule.setLocationPath( new LocationPath( stepListModel.elements() ));

		workingRule.setRecursive( recursiveCheckBox.isSelected() );
		workingRule.setDisabled( disabledCheckBox.isSelected() );
		
		return !workingRule.equals(originalRule);
	}


	/**
	 * Returns the working clone, which holds the dialog's values only after canApply has run.
	 */
	public IteratorLocationRule getRule() {
		return workingRule;
	}
}
