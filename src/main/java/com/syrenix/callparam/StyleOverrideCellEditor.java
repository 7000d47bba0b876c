package com.syrenix.callparam;

import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.NamedBinding;
import com.syrenix.element.NamedStyle;
import com.syrenix.element.TemplateImpl;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.StyleListCellRenderer;
import com.syrenix.util.Messages;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Allows to select a style for the overridden style editing.
 */
class StyleOverrideCellEditor extends AbstractCellEditor 
	implements TableCellEditor, FocusListener, KeyListener, ActionListener
{
/*------
	constants
------*/
/**
 * Simple cell editor constant.
 */
static final int TYPE_TEXT = 0;
/**
 * Combo-Box cell editor constant.
 */
static final int TYPE_COMBO = 1;

/*------
	attributes
------*/
/**
 * Parent container.
 */
private StyleOverridesPanel owner;
/**
 * Cell editor type.
 */
private int columnType;
/**
 * Style selection combobox.
 */
private JComboBox styleCombo;
/**
 * Text editor control.
 */
private JTextField styleTextField = null;
/**
 * Currently edited value.
 */
private NamedBinding editedRow;
/**
 * Denotes whether an editing session is active.
 */
private boolean edited = false;
/**
 * Denotes whether a combo box selection change commits the value.
 */
private boolean commitOnAction = true;
/**
 * Constant used in ActionEvent to specify the edit.
 */
private static final String COMBO_CHANGED = "comboBoxChanged";

/**
 * Appended to every confirmation below; the user may still accept the setting.
 */
private static final String SETTING_WARNING =
"Such a setting will cause an error during processing of this Call Template!\n\nWould you like to save it anyway?";

/*------
	methods
------*/
/**
 * Creates a cell editor.
 */
public StyleOverrideCellEditor(StyleOverridesPanel owner, int columnType)
{
	this.owner = owner;
	this.columnType = columnType; 

	MainWindow application = owner.getApplication();

	styleCombo = new JComboBox();
	styleCombo.setFont(owner.table.getFont());
	styleCombo.setRenderer(new StyleListCellRenderer(
		application, styleCombo));
	styleCombo.setActionCommand(COMBO_CHANGED);

	// The text column gets an editable combo whose items are refilled on each edit. The combo
	// column is filled once, here, from the application document's styles.
	switch (columnType) {
	case TYPE_TEXT:
		styleCombo.setEditable(true);
		styleTextField = (JTextField)styleCombo.
			getEditor().getEditorComponent();
		styleTextField.addKeyListener(this);
		styleTextField.addFocusListener(this);
		break;
	case TYPE_COMBO:
 	   {
		//add style items
		for (Iterator i=application.getTemplate().getSymbolTable().sortedIterator(true); i.hasNext(); )
			styleCombo.addItem(i.next());
		styleCombo.addKeyListener(this);
		styleCombo.addFocusListener(this);
	   }
		break;
	}
}

/**
 * Returns the cell editor component appropriate for 
 * this cell situation.
 */
public Component getTableCellEditorComponent(JTable table, Object value,
	boolean isSelected, int row, int column)
{
	// A negative row returns the component without starting an edit session.
	if (row < 0)
		return this.styleCombo;

	// The listener is detached while items and selection change, so these changes do not schedule
	// a commit. It is reattached after selection.
	styleCombo.removeActionListener(this);
	editedRow = (NamedBinding)owner.styles.get(row);
	Object prevSelected = null;
	switch (columnType) {
	case TYPE_TEXT:
		styleCombo.removeAllItems();

		//get the current value to select in the list
		String overridden = editedRow.getName();
		// Starts as the plain name. It becomes the matching NamedStyle only if the called template
		// defines that style, so unknown names still show as text.
		prevSelected = overridden;
	
		//add suitable style items
		TemplateImpl template = owner.getOwnerData();
		if (template != null) {
			for (Iterator i=template.getSymbolTable().
				sortedIterator(true); i.hasNext(); )
			{
				NamedStyle style = (NamedStyle)i.next();
				styleCombo.addItem(style);
				if (style.getName().equals(overridden))
					prevSelected = style;
			}
		}
		SwingUtils.requestFocusLater(styleTextField);
		break;

	case TYPE_COMBO:
		prevSelected = value;  //NamedStyle object
		SwingUtils.requestFocusLater(this.styleCombo);
		break;

	default:
		break;
	}

	styleCombo.setSelectedItem(prevSelected);
	styleCombo.addActionListener(this);

	edited = true;
	return this.styleCombo;
}

/**
 * Determines if the event can be used to initiate editing.
 */
public boolean isCellEditable(EventObject event)
{
	// Editing starts on a double click, on Space, or on a programmatic call with a null event.
	if (event instanceof MouseEvent) {
		return ((MouseEvent)event).getClickCount() > 1;
	} else if (event instanceof KeyEvent) {
		return ((KeyEvent)event).getKeyCode() == KeyEvent.VK_SPACE;
	}
	return event == null;  //programmatic call
}

/**
 * Ends the current editing session.
 */
public boolean stopCellEditing()
{
	// The text column always refuses here. It commits only through validateEdit, scheduled on
	// Enter, focus loss or a combo action.
	if (columnType == StyleOverrideCellEditor.TYPE_COMBO)
		return validateEdit();
	return false;
}

/**
 * Returns TRUE if the modified value can be accepted.
 */
private boolean validateEdit()
{
	switch (columnType) {
	case TYPE_TEXT:
 	   {
		String styleName = styleTextField.getText().trim();
		// An empty name is rejected and editing continues.
		if (styleName.length() == 0) {
			owner.showMessage(styleTextField, "No style to override specified !");
			return false;  //cancel editing
		}
		NamedBinding row = owner.findStyle(styleName);
		if (row != null) {
			// Reselecting the row's own name is allowed; a name owned by another override is not.
			if (row != editedRow) {
				owner.showMessage(styleTextField, Messages.format(
				"An override for '%1%' style already exists !", styleName));
				return false;  //cancel editing
			}
		}

		TemplateImpl template = owner.getOwnerData();
		if (template != null) {
			//provide additional validation
			NamedStyle calledStyle = template.getSymbolTable().findByName(styleName);
			// An undefined style or a kind mismatch is kept only if the user confirms.
			if (calledStyle == null) {
				//style not found
				String question = Messages.format("Style '%1%' is not defined in "+
					"the called template:\n%2%\n"+SETTING_WARNING, 
					styleName, template.getFullPath());
				if (!owner.confirm(styleTextField, question))
					return false;  //cancel editing
			} else {
				NamedStyle overriden = editedRow.getBinding();
				if (overriden != null && overriden.getKind() != calledStyle.getKind()) {
					String question = Messages.format(
					"Style type missmatch:\n%1% '%2%' cannot be overridden with "+
					"%3% '%4%'.\n"+SETTING_WARNING, 
					new String[]{ DelimiterConstants.KIND_NAMES[calledStyle.getKind()], calledStyle.getName(),
						DelimiterConstants.KIND_NAMES[overriden.getKind()], overriden.getName() });
					if (!owner.confirm(styleTextField, question))
						return false;  //cancel editing
				}
			}
		}
	   }
		break;

	case TYPE_COMBO:
 	   {
		NamedStyle overriding = (NamedStyle)styleCombo.getSelectedItem();
		String overridden = editedRow.getName(); 

		TemplateImpl template;
		// Checked only when a style is selected, the overridden name is valid and a called
		// template is loaded.
		if (overriding != null && Messages.hasText(overridden) &&  //check only if style name is specified 
			(template = owner.getOwnerData()) != null)
		{
			NamedStyle calledStyle = template.getSymbolTable().findByName(overridden);
			if (calledStyle != null && calledStyle.getKind() != overriding.getKind()) {
				String question = Messages.format(
				"Style type missmatch:\n%1% '%2%' cannot override "+
				"%3% '%4%'.\n"+SETTING_WARNING, 
				new String[]{ DelimiterConstants.KIND_NAMES[overriding.getKind()], overriding.getName(),
					DelimiterConstants.KIND_NAMES[calledStyle.getKind()], calledStyle.getName() });
				if (!owner.confirm(styleCombo, question))
					return false;  //cancel editing
			}
		}
	   }
		break; 
	}
	//accept the change
	edited = false;
	super.stopCellEditing();
	return true;
}

/**
 * Commits the value later by calling validateEdit().
 */
private void commitLater()
{
	// Runs after the current key, focus or action event finishes. A false result leaves the editor
	// open.
	EventQueue.invokeLater(new Runnable() 
	{
		public void run()
		{
 		   	validateEdit();
		}
	});
}

/**
 * Cancels the current editing session.
 */
public void cancelCellEditing()
{
	edited = false;
	super.cancelCellEditing();  //discard the edit
	// Every cancel, including Escape, also calls the owner's removeStyle.
	owner.removeStyle();
}

/**
 * Returns the control value.
 */
public Object getCellEditorValue()
{
	Object value = null;
	switch (columnType) {
	case TYPE_TEXT:
		value = styleTextField.getText().trim();
		break;
	case TYPE_COMBO:
		value = styleCombo.getSelectedItem();
		break;
	}
	return value;
}

/**
 * Called when this control gains the keyboard focus.
 */
public void focusGained(FocusEvent event)
{
	// The list opens automatically only in combo mode, where there is no text field.
	if (!event.isTemporary() && styleTextField == null) {
		//show the style list
		styleCombo.setPopupVisible(true);
	}
}

/**
 * Called when the keyboard focus leaves this control.
 */
public void focusLost(FocusEvent event)
{
	// Temporary focus losses and losses with no opposite component do not commit.
	if (!event.isTemporary() && event.getOppositeComponent() != null) {
		if (edited)
			commitLater();
	}
}

/**
 * Processes the keystrokes that affect this cell editor.
 */
public void keyPressed(KeyEvent event)
{
	// Any key press suppresses the commit on the next combo action. Keyboard navigation of the
	// list therefore does not commit, while a mouse selection does.
	commitOnAction = false;
	switch (event.getKeyCode()) {
	case KeyEvent.VK_ENTER:
		//commit the change
		event.consume();
		commitLater();
		break;
	case KeyEvent.VK_ESCAPE:
		//cancel the change
		event.consume();
		cancelCellEditing();
		break;

	case KeyEvent.VK_SPACE:
		if (styleCombo.isPopupVisible())
			commitLater();
		break;
	}
}

public void keyReleased(KeyEvent e)
{
}

public void keyTyped(KeyEvent e)
{
}

/**
 * Handles the combo box selection changes.
 */
public void actionPerformed(ActionEvent event)
{
	// A reference comparison with the constant passed to setActionCommand.
	if (event.getActionCommand() == COMBO_CHANGED) {
		if (this.commitOnAction)
			commitLater();
		else
			this.commitOnAction = true;  //restore in order to handle MouseEvent
	}
}

}
