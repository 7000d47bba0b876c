/*
 * Groups two ExpressionPanel tabs for the template's init and finish expressions, each loaded from
 * the root element and given a custom name made of PROCESSING_ID followed by its tab name.
 * isDataValid copies each edited text back to the root element when it differs from the stored
 * one. It also counts changes reported by the container's own validation.
 */
package com.syrenix.editor.style;

import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionPanel;
import com.syrenix.ui.TabContainer;
import com.syrenix.element.RootElement;

/**
 * Processing Settings Package.
 */
public class ProcessingPanel extends TabContainer  {

public static final String PROCESSING_ID = "06040401";

private RootElement      settings;
private ExpressionPanel  initExpression, finishExpression;

public ProcessingPanel( MainWindow  documentPanel )  {
super( documentPanel, "Processing" );
setCustomName( PROCESSING_ID );

settings = documentPanel.getRootElement();
context = settings.getDataModel();

// create and init the tab panels
initExpression = new ExpressionPanel( documentPanel, "Template Init Expression" );
initExpression.setTextValue( settings.initExpr );
initExpression.setExpression( "Invalid Template Init Expression" );
initExpression.setRootElement( context );

// Names the tab PROCESSING_ID followed by its tab name, e.g. "06040401Template Init Expression" if
// getTabName returns the title given above.
initExpression.setCustomName( PROCESSING_ID + initExpression.getTabName() );
removeTab( initExpression );

finishExpression = new ExpressionPanel( documentPanel, "Template Finish Expression" );
finishExpression.setTextValue( settings.finishExpr );
finishExpression.setExpression( "Invalid Template Finish Expression" );
finishExpression.setRootElement( context );

finishExpression.setCustomName( PROCESSING_ID + finishExpression.getTabName() );
removeTab( finishExpression );
}

public boolean isDataValid()  {
boolean  modified = false;

// apply the edited expressions
String  expression = initExpression.getTextValue();
// A stored null expression compares unequal, so any edited text replaces it.
if ( ! expression.equals( settings.initExpr ) )  {
	settings.initExpr = expression;
	modified = true;
	}
expression = finishExpression.getTextValue();
if ( ! expression.equals( settings.finishExpr ) )  {
	settings.finishExpr = expression;
	modified = true;
	}
// super.isDataValid is called even after an expression changed, so the tabs' own validation runs
// on every call.
if ( super.isDataValid() )  modified = true;

return modified;
}

}
