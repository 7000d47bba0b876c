/*
 * Shows the page settings of the root element's format in a three-column StylePanel and keeps the
 * dependent rows in step. Picking a preset page size writes that preset's width and height.
 * Switching the layout mode swaps width with height and rearranges the four margins. getValueById
 * supplies computed values through RootElement.resolvePageMetric for every row except the size and
 * layout selectors. The last applied layout mode is kept in mode, so a swap happens only on a real
 * change.
 */
package com.syrenix.editor.style;

import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.style.StylePanel;
import com.syrenix.element.Bounds;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.RootElement;
import com.syrenix.element.Size;
import com.syrenix.element.StyleConstants;
import com.syrenix.model.PropertyProvider;

/**
 * Properties for Layout.
 */
public class PageSettingsPanel extends StylePanel
implements PropertyProvider {

/** The Page Settings Panel ID. */
public static final String PAGE_SETTINGS_ID = "03101531";

/**
 * Layout mode last applied; read in afterLayout and updated in applyLayout.
 */
private int         mode;

public PageSettingsPanel( MainWindow  documentPanel )  {
super( documentPanel );
buildUi (
  documentPanel.getRootElement().format, this,
  new int [] { 221249536, 222298112 },
  null );
editor.setColumnWidths( new int [] { 190, 350, 60 } );
setTabName( "Page Settings" );
}

public String getDisplayName()  {
return PAGE_SETTINGS_ID;
}

protected void afterLayout()  {
// Starts mode from the editor's value so that the first layout change is compared against what is
// shown.
mode = editor.getInt( 221249540 );
}

public Object getValueById( int  itemIndex )  {
switch ( itemIndex )  {
	case 221249537 :
	// The two selector rows have no computed value.
	case 221249540 :
		return null;
	}
return RootElement.resolvePageMetric (
  itemIndex, editor.getInt( 221249537 ),
  editor.getInt( 221249540 ),
  getApplication().getLengthUnit() );
}

private void applyPageSize()  {
int  pageSize = editor.getInt( 221249537 );

// Only indexes 0 to 3 read the size tables; any other value leaves width and height untouched but
// still refreshes the view.
switch ( pageSize )  {
	case 0 :
	case 1 :
	case 2 :
	case 3 :
		Size  size = new Size();

		// The tables are chosen by the application's length unit; units other than 1 and 2 use the
		// default tables.
		switch ( getApplication().getLengthUnit().getUnit() )  {
			case 1 :
				size.width = DelimiterConstants.UNIT1_WIDTHS [ pageSize ];
				size.height = DelimiterConstants.UNIT1_HEIGHTS [ pageSize ];
				break;
			case 2 :
				size.width = DelimiterConstants.UNIT2_WIDTHS [ pageSize ];
				size.height = DelimiterConstants.UNIT2_HEIGHTS [ pageSize ];
				break;
			default :
				size.width = DelimiterConstants.DEFAULT_WIDTHS [ pageSize ];
				size.height = DelimiterConstants.DEFAULT_HEIGHTS [ pageSize ];
			}
		// In mode 1 the preset is swapped, e.g. a preset 100 wide and 200 high is written as 200
		// wide and 100 high.
		if ( mode == 1 )
		    size.swapDimensions();
		// Rows are written only when they are visible in the editor.
		if ( editor.isVisibleId( 221249538 ) )
		    editor.setPropertyValueAt( 221249538, new Float( size.width ) );
		if ( editor.isVisibleId( 221249539 ) )
		    editor.setPropertyValueAt( 221249539, new Float( size.height ) );
	}

refreshView();
}
	
private void applyLayout()  {
int  layoutMode = editor.getInt( 221249540 );

// Re-selecting the same mode does nothing; the swap must run once per change, or the dimensions
// would flip back.
if ( mode == layoutMode )  return;
mode = layoutMode;

Size  size = new Size();
size.readFrom( editor, StyleConstants.paperSizeKeys );
size.swapDimensions();
if ( editor.isVisibleId( 221249538 ) )
    editor.setPropertyValueAt( 221249538, new Float( size.width ) );
if ( editor.isVisibleId( 221249539 ) )
    editor.setPropertyValueAt( 221249539, new Float( size.height ) );

Bounds  bounds = new Bounds();
bounds.loadFrom( editor, StyleConstants.docMarginKeys );
// Margins are read from the editor, swapped by Bounds and written back to each visible margin row.
bounds.swapDimensions();
if ( editor.isVisibleId( 222363651 ) )
    editor.setPropertyValueAt( 222363651, new Float( bounds.top ) );
if ( editor.isVisibleId( 222363652 ) )
    editor.setPropertyValueAt( 222363652, new Float( bounds.bottom ) );
if ( editor.isVisibleId( 222363649 ) )
    editor.setPropertyValueAt( 222363649, new Float( bounds.left ) );
if ( editor.isVisibleId( 222363650 ) )
    editor.setPropertyValueAt( 222363650, new Float( bounds.right ) );

refreshView();
}

public void onChanged( RowChangeEvent  event )  {
super.onChanged( event );
// Only the size selector and the layout selector trigger updates of dependent rows.
switch ( event.getIndex() )  {
	case 221249537 :   applyPageSize();   break;
	case 221249540 :   applyLayout();
	}
}

public void onShow()  {
reloadView();
}

}
