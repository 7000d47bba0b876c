/*
 * Edits the passed parameters expression of a call section in one five-row expression editor that
 * expects an object array, with the section's context type as the expected type. isEnabledInTab
 * keeps the user on the tab while the expression fails its check. validateInput writes the text
 * back to the SectionHelper only when it differs. collectSettings and applySettings copy the text
 * through key 0 of a StateStore.
 */
package com.syrenix.call;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.section.SectionHelper;
import com.syrenix.ui.AppContext;
import com.syrenix.help.browser.ExpressionEditorPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

//===========================================================================
//=                                                  PassedParametersPanel =
//===========================================================================

 class PassedParametersPanel
                         extends com.syrenix.gui.components.SettingsPanel
{
   /**
    * Tab identifier returned by getTabId.
    */
   public static final String ID = "03101510";


/*---------------------------------------------------------------------------*\
	 							Private data
\*---------------------------------------------------------------------------*/

   private SectionHelper           callElement;            /* The edited Call Helper */
   private ExpressionEditorPanel   expressionEditor;

   private static final int    DEFAULT_MODE = 0;

/*---------------------------------------------------------------------------*\
	 							 Construction
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                  PassedParametersPanel =
//===========================================================================

PassedParametersPanel (AppContext app, /* Application Context */
         SectionHelper      call) /*`Call Section Element' object */
{
   super (app);

   setHelpTopic ("Passed Parameters");

   callElement = call;

   // The owning section's context type goes into the inherited document field and becomes the
   // editor's expected type; onContextLoaded repeats this when the context changes.
   document = callElement.getSection().getContextType();

   // The editor starts with the helper's stored parameters expression.
   expressionEditor = new ExpressionEditorPanel (app, callElement.getPassedParametersExpression());
   expressionEditor.setTitledBorder ("Expression for Passed Parameters Array");
   expressionEditor.setRows (5);
   expressionEditor.setExpressionClass (FlexQueryTypes.OBJECT_ARRAY_CLASS);
   expressionEditor.setInvalidText ("Wrong Expression for Passed Parameters");

   expressionEditor.setExpectedType (document);

   setLayout (new BorderLayout ());

   setBorder (BorderFactory.createEmptyBorder (0, 1, 1, 1));

   add (expressionEditor, BorderLayout.CENTER);
}

/*---------------------------------------------------------------------------*\
	 						      Identification
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                                getTabId =
//===========================================================================

@Override
public String
getTabId ()
{
   return (ID);
}

/*---------------------------------------------------------------------------*\
	 							 Overrides
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                         onContextLoaded =
//===========================================================================

@Override
protected void
onContextLoaded ()
{
   expressionEditor.setExpectedType (document);
}

//===========================================================================
//=                                                          isEnabledInTab   =
//===========================================================================

@Override
public boolean          /* Returns `false' to disable changing current tab */
isEnabledInTab ()
{
   // Returns false, keeping the current tab, whenever the expression does not pass the editor's
   // check.
   return (expressionEditor.checkExpression());
}


//===========================================================================
//=                                                          validateInput   =
//===========================================================================

@Override
public boolean     /* Returns `true' if some settings were actually changed */
validateInput ()
{
   boolean  changed  = false;
   // The text is compared with the stored expression and written only on a difference, the only
   // case that returns true; e.g. unchanged text returns false and leaves the helper untouched.
   String   expression = expressionEditor.getText();

   if (!expression.equals (callElement.getPassedParametersExpression()))
   {
     callElement.setPassedParametersExpression (expression);
     changed = true;
   }

   return (changed);
}

   /*** Settings Copy/Restore ***/

@Override
protected void collectSettings (StateStore settings)
{
   // The whole state is the editor text under key 0, the same key applySettings reads.
   settings.put (0, expressionEditor.getText());
}

@Override
protected void applySettings (StateStore settings)
{
   expressionEditor.setText (settings.getString (0));
}

// ---
@Override
public void
resetSettings ()
{
   // Clears only the editor; the helper changes only if validateInput runs afterwards.
   expressionEditor.setText (null);
}
}
