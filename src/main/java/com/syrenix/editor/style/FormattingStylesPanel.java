/*
 * Hosts a StyleListPanel for editing formatting styles and reports each change to it as a "styles"
 * event carrying the current style sheet, the key that EmbeddedHtmlPanel's onEvent handles.
 * Settings move into and out of a StateStore under slot 0. isDataValid commits pending edits only
 * when the list reports a change.
 */
package com.syrenix.editor.style;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.StyleSheet;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Formatting Styles Settings.
 */
public class FormattingStylesPanel extends com.syrenix.ui.SettingsPanel
implements ChangeListener {

/**
 * The Panel ID.
 */
public static final String FORMATTING_STYLES_ID = "11051701";

private StyleListPanel  styleEditor;

/**
 * The slot under which the settings data is kept in the state store.
 */
private static final int  DEFAULT_INDEX = 0;

public FormattingStylesPanel( MainWindow  documentPanel )  {
super( documentPanel );
setTabName( "Formatting Styles" );
setLayout( new BorderLayout() );

styleEditor = new StyleListPanel( documentPanel, 17 );
styleEditor.setBorder( BorderFactory.createEmptyBorder( 3, 3, 2, 4 ) );
styleEditor.setChangeListener( this );
add( styleEditor, BorderLayout.CENTER );
}

public String getDisplayName()  {
return FORMATTING_STYLES_ID;
}

public void stateChanged( ChangeEvent  event )  {
fireEventValue( "styles", styleEditor.getStyles() );
}

public boolean isDataValid()  {
// The return value tells whether anything was committed; an unchanged list commits nothing and
// yields false.
if ( styleEditor.changed )  {
	styleEditor.commit();
	return true;
	}
return false;
}

public void onLoad()  {
super.onLoad();
styleEditor.saveSelectedIndex();
}

protected void saveSettingsTo( StateStore  store )  {
// copyStyles is a new object, so the store never holds the editor's own StyleSheet instance.
StyleSheet  copyStyles = new StyleSheet();
copyStyles.copyFrom ( styleEditor.getStyles() );
store.put( DEFAULT_INDEX, copyStyles );
}
    
protected void loadSettingsFrom( StateStore  store )  {
// Copies into the existing sheet instead of replacing it, so the editor keeps its reference;
// reload then redisplays the new content.
styleEditor.getStyles().copyFrom( (StyleSheet) store.get( DEFAULT_INDEX ) );
styleEditor.reload();
}

public void resetSettings()  {
styleEditor.getStyles().reset( application.getTemplate() );
styleEditor.reload();
}

}
