/*
 * Shows a style editor over the root element's format, with columns titled Tag and Rendering
 * Style. When a "styles" event arrives, it takes that event's style sheet as the style set and
 * re-resolves one row per entry of HtmlTags.TAGS, so the rows follow the style sheet that another
 * panel publishes.
 */
package com.syrenix.editor.style;

import com.syrenix.editor.MainWindow;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.element.HtmlTags;
import com.syrenix.element.StyleSheet;

/**
 * Embedded HTML Settings.
 */
public class EmbeddedHtmlPanel extends StylePanel  {

/**
 * The Panel ID.
 */
public static final String EMBEDDED_HTML_ID = "03042101";

public EmbeddedHtmlPanel( MainWindow  documentPanel )  {
super( documentPanel, documentPanel.getRootElement().format,
    new int [] { 536870912 }, null );
setTabName( "Embedded HTML" );
editor.setNameColumnTitle( "Tag" );
editor.setValueColumnTitle( "Rendering Style" );
}

public String getDisplayName()  {
return EMBEDDED_HTML_ID;
}

protected void onEvent( String  key, Object  oldValue, Object  newValue )  {
if ( key == "styles" )  {
	editor.stopEditing();
	StyleSheet  styles = (StyleSheet) oldValue;
	editor.setStyleSet( styles );
	// Each tag's visible row is resolved against the new style set, and a single refresh follows
	// once all rows are done.
	for ( int  i = 0;  i < HtmlTags.TAGS.length;  ++i )
	    editor.resolveStyle( editor.getVisiblePropertyAt( HtmlTags.TAGS [i] ) );
	editor.refresh();
	}
}

}
