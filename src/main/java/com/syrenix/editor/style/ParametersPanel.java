/*
 * Edits the template's parameter list: the constructor clones the root element's body block into
 * parameterList, a ParameterTable shows and edits it, and a row of buttons dispatches to the
 * table's operations. The buttons' enabled states follow the table selection and the clipboard
 * through updateButtons. isDataValid writes the list back to the root element only when the table
 * reports a modification, then notifies the stock listener if there is one and marks the
 * application unsaved. The StateStore methods copy parameters in and out as clones under slot 0.
 * The selected parameter's name is remembered per template name in user data entry 3.
 */
package com.syrenix.editor.style;

import com.syrenix.api.SyreNixException;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.element.ParamDialog;
import com.syrenix.element.ParamList;
import com.syrenix.element.RootElement;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Template Parameters Settings.
 */
public class ParametersPanel extends com.syrenix.ui.SettingsPanel
implements ActionListener {

/**
 * The Panel ID.
 */
public static final String PARAMETERS_ID = "03101501";

/**
 * Supplies header info for the preview dialog; the constructor also sets its parentDialog to this
 * panel.
 */
private TemplateTypePanel typePanel;
/**
 * Working copy of the body block; only isDataValid puts it back into the root element.
 */
ParamList           parameterList;
private ParameterTable   table;
private JButton           newButton, editButton, copyButton,
                              cloneButton, pasteButton, deleteButton,
                              upButton, downButton,  previewButton;

/**
 * The slot under which the settings data is kept in the state store.
 */
private static final int  DEFAULT_INDEX = 0;

public ParametersPanel( MainWindow documentPanel, 
                        TemplateTypePanel typePanel )  {
super( documentPanel );
this.typePanel = typePanel;
typePanel.parentDialog = this;
setTabName( "Parameters" );

// initialize panel data
RootElement  rootElement = documentPanel.getRootElement();
context = rootElement.getDataModel();
// Cloned so that table edits act on a separate object until isDataValid.
parameterList = (ParamList) rootElement.getBodyBlock().clone();

// set the layout of the panel
setLayout( new BorderLayout( 0, 6 ) );
setBorder( BorderFactory.createEmptyBorder( 4, 3, 4, 2 ) );

// create the table component holding parameters
table = new ParameterTable( this );
JScrollPane scrollPane = new JScrollPane( table );
// Mouse events on the scroll pane's empty area also reach the table's listener.
scrollPane.addMouseListener( table );

// whole panel composition
add( scrollPane, BorderLayout.CENTER );
add( createButtonPanel(), BorderLayout.SOUTH );

// Sets the initial enabled states, which needs the buttons created just above.
updateButtons();
}

public String getDisplayName()  {
return PARAMETERS_ID;
}

private JPanel createButtonPanel()  {
// create the buttons
newButton = new JButton( "New..." );
editButton = new JButton( "Edit..." );
copyButton = new JButton( "Copy" );
cloneButton = new JButton( "Clone" );
pasteButton = new JButton( "Paste" );
deleteButton = new JButton( "Delete" );
upButton = new JButton( "Up" );
downButton = new JButton( "Down" );

// Preview is kept out of this array because it sits alone on the left of the bottom panel.
JButton[] buttons = { newButton, editButton, copyButton,
  cloneButton, pasteButton, deleteButton, upButton, downButton };
Insets  buttonMargin = new Insets( 1, 7, 1, 7 );

// compose and register the listeners
Box  buttonRow = Box.createHorizontalBox();
for ( int  i = 0;  i < buttons.length;  ++i )  {
	JButton button = buttons [i];
	button.setMargin( buttonMargin );
	button.addActionListener( this );
	// A 5-pixel strut separates consecutive buttons, with none before the first.
	if ( i > 0 ) buttonRow.add( Box.createHorizontalStrut( 5 ) );
	buttonRow.add( button );
	}

JPanel listButtons = new JPanel( new ColumnLayout( 1, 4 ) );
listButtons.add( buttonRow );

// create Preview button component
previewButton = new JButton( "Preview..." );
previewButton.setMargin( buttonMargin );
previewButton.addActionListener( this );

JPanel  bottomPanel = new JPanel( new BorderLayout( 5, 0 ) );
// compose the panel
bottomPanel.add( previewButton, BorderLayout.WEST );
bottomPanel.add( listButtons, BorderLayout.CENTER );

return bottomPanel;
}

void updateButtons()  {
int  selectionCount = table.getSelectedRowCount();
// Copy and Delete accept any non-empty selection; Edit, Clone, Up and Down need exactly one
// selected row.
boolean  validSelection = selectionCount > 0;
copyButton.setEnabled( validSelection );
deleteButton.setEnabled( validSelection );

if ( selectionCount == 1 )  {
	cloneButton.setEnabled( true );
	editButton.setEnabled( true );

	TemplateParameter  selectedParameter = table.selectedParameter();
	// Up is enabled only when the parameter has a previous sibling, and Down only when it has a
	// next one, so the first row cannot move up and the last cannot move down.
	upButton.setEnabled( parameterList.getPrevSibling( selectedParameter )
	  != null );
	downButton.setEnabled( parameterList.getNextSibling( selectedParameter )
	  != null );
	}
else  {
	cloneButton.setEnabled( false );
	editButton.setEnabled( false );
	upButton.setEnabled( false );
	downButton.setEnabled( false );
	}
updatePasteButton();
}

void updatePasteButton()  {
// Paste depends only on whether the clipboard holds something the table accepts, not on the
// selection.
pasteButton.setEnabled( application.getClipboard().anyMatch( table ) );
}

protected JPopupMenu createPopupMenu()  {
JPopupMenu  menu = super.createPopupMenu();
menu.addSeparator();

// create and add the menu item
JMenuItem  menuItem = new JMenuItem( "Preview..." );
menuItem.setActionCommand( "Preview..." );
// The Preview item is handled by the table, not by this panel's actionPerformed.
menuItem.addActionListener( table );
menu.add( menuItem );

return menu;
}

void showParametersDialog( int  currentTab, boolean  selectParameter )  {
BaseDialog  owner = getTabPage();
TemplateImpl  template = application.getTemplate();
// Groups are refreshed before the dialog reads the list; resetAll runs after the dialog closes.
parameterList.refreshGroups();
StringBuffer  sb = new StringBuffer();
sb.append ( "Parameters of " );
sb.append ( template.getFileName() );
TemplateFieldsPanel  fieldsPanel = typePanel.fieldsPanel;
ParamDialog  parametersDialog;
// If the dialog cannot be constructed, the method returns early and skips the resetAll at the end.
try  {
	parametersDialog = new ParamDialog( owner, sb.toString(), parameterList );
	}
catch ( SyreNixException  e )  {
	// the dialog could not be created
	return;
	}
parametersDialog.setHeaderInfo( typePanel.descriptionPanel.getFormattedText(),
    fieldsPanel.getNameText(), fieldsPanel.getTitleText(),
    fieldsPanel.getDescriptionText() );
// With selectParameter, the dialog opens on the table's selected parameter, and if it is
// confirmed, the table selects the parameter the dialog ended on.
if ( selectParameter )  {
	TemplateParameter  selectedParam = table.selectedParameter();
	if ( selectedParam != null )
	    parametersDialog.resetParam( selectedParam );
	parametersDialog.show();
	if ( parametersDialog.isConfirmed() )
	    table.selectParameter( parametersDialog.getSelectedParam() );
	}
else
  parametersDialog.show();

parameterList.resetAll();
}

public void actionPerformed( ActionEvent  event )  {
Object  source = event.getSource();
if ( source == newButton )
    table.newParameter();
else if ( source == editButton ) 
    table.editParameter();
else if ( source == cloneButton )  
    table.cloneSelected();
else if ( source == copyButton )
    table.copySelected();
else if ( source == pasteButton )
    table.pasteParameters();
else if ( source == deleteButton ) 
    table.deleteSelected();
else if ( source == upButton ) 
    table.moveSelected( true );
else if ( source == downButton ) 
    table.moveSelected( false );
else if ( source == previewButton ) 
	    showParametersDialog( 2, true );
else super.actionPerformed( event );
}

protected void onActivate()  {
updateButtons();
}

public void onHide()  {
super.onHide();
// Looks up the parameter name last stored for this template name and selects that parameter in the
// table.
String  currentParam = (String) getOptions().getUserDataEntry(
    3, application.getTemplateName() );
table.selectParameter( (TemplateParameter) parameterList.getParam( currentParam ) );
}

public void onLoad()  {
super.onLoad();
TemplateParameter  selectedParameter = table.selectedParameter();
// Stores the selected parameter's display name, or null when nothing is selected, keyed by the
// template name.
String  currentParam = selectedParameter != null ? 
    selectedParameter.getDisplayName() : null;
getOptions().putUserData( 3, application.getTemplateName(), 
    currentParam );
}

public boolean isDataValid()  {
// The table's modified flag decides; the list object itself is handed to the root element.
if ( table.modified )  {
	application.getRootElement().setBodyBlock( parameterList );
	// The stock listener is optional and is refreshed only when present.
	if ( application.stockListener != null )
	    application.stockListener.refreshTemplateParameters();
	application.markUnsaved();
	return true;
	}
return false;
}

protected void saveSettingsTo( StateStore  store )  {
int  numberParams = parameterList.size();
Vector  paramCopies = new Vector( numberParams );
for ( int  i = 0;  i < numberParams;  ++i )   {
	TemplateParameter  sourceParam = parameterList.get( i );
	// Each parameter is cloned, so the store holds its own copies.
	paramCopies.add( sourceParam.clone() );
	}
store.put( DEFAULT_INDEX, paramCopies );
}

protected void loadSettingsFrom( StateStore  store )  {
boolean  modified = false;

// remove all previous params
if ( parameterList.size() > 0 )  {
	// Clearing a non-empty list counts as a change even if the stored vector is empty.
	parameterList.clear();
	modified = true;
	}

// add the new params
Vector  paramCopies = (Vector) store.get( DEFAULT_INDEX );
int  numberParams = paramCopies.size();
// Loading an empty vector into an empty list leaves modified false, so the table is neither
// refreshed nor flagged.
if ( numberParams > 0 )  {
	for ( int  i = 0;  i < numberParams;  ++i )  {
		TemplateParameter  copyParam = (TemplateParameter) paramCopies.get( i );
		// Each stored parameter is cloned again, so later edits leave the store's copies
		// unchanged.
		parameterList.addParam( (TemplateParameter) copyParam.clone() );
		}
	modified = true;
	}

// update the table contents
if ( modified )  {
	table.refreshRows();
	table.modified = true;
	}
}

public void resetSettings()  {
// Clearing an already empty list does nothing.
if ( parameterList.size() > 0 )  {
	parameterList.clear();
	table.refreshRows();
	table.modified = true;
	}
}

public boolean canCopy()  {
return parameterList.size() > 0;
}

}
