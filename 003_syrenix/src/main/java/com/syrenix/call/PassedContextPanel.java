/*
 * Edits the passed context element of a call section in one of two ways. Either the current
 * context element is passed (checkbox selected, empty expression, null matching type), or an
 * expression plus one or more matching element types is used. The checkbox drives the rest:
 * toggling it stashes or restores the expression in passedExpression, disables or enables the
 * editor, and calls updateMatchingType, which fires a "matching_et" event when the effective
 * matching type changes. isEnabledInTab blocks leaving the tab on bad input, and validateInput
 * writes the edited values back to the SectionHelper. collectSettings, applySettings and
 * pasteSettings copy the state through a StateStore, and pasteSettings also reads an older key
 * layout.
 */
package com.syrenix.call;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.util.ArrayUtil;
import com.syrenix.section.SectionHelper;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.Clipboard;
import com.syrenix.attributes.TypeListPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/*
**  Settings of the 'Passed Context Element' Call Section property.
*/

public class PassedContextPanel
                extends com.syrenix.gui.components.SettingsPanel implements ActionListener
{
  /**
   * Clipboard key for this panel's settings; hasStoredSettings and pasteSettings look it up before
   * the older "10122004" key.
   */
  public static final String ID = "03101509";

/*---------------------------------------------------------------------------*\
	 						        Private Data
\*---------------------------------------------------------------------------*/

   private SectionHelper       callElement;        /* The edited Call Helper */
   /**
    * Matching type last announced by updateMatchingType; null while the current context element is
    * passed.
    */
   private ElementType      matchingType;

   private JCheckBox        passCurrentBox;

   private String           passedExpression;  /* Holds the expression while
                                                ** the editor is disabled and
                                                ** restores it back when the
                                                ** editor is enabled again */

   private ExpressionEditorPanel   expressionEditor;
   /**
    * Registered with setChangeListener(this); actionPerformed treats an event whose source is this
    * panel as a change of its type selection.
    */
   private TypeListPanel           matchingTypesPanel;


  /*==========================================================================*\
  |*                                Constants                                 *|
  \*==========================================================================*/

   public static final int PASS_CURRENT    = 0;
   /**
    * These constants are used as StateStore keys: PASS_CURRENT holds the checkbox state and
    * PASS_EXPRESSION the expression text. Key 2 holds the matching type.
    */
   public static final int PASS_EXPRESSION = 1;
   public static final int PASS_NONE       = 2;


/*---------------------------------------------------------------------------*\
	 						     Construction
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                       PassedContextPanel =
//===========================================================================

 PassedContextPanel (AppContext app, /* Application Context */
                 SectionHelper call) /*`Call Section Element' object */
{
   super (app);

   setHelpTopic ("Passed Context Element");

   callElement = call;

   // The owning section's context type goes into the inherited document field, which both editors
   // use as their expected or current type; trimming the stored expression makes whitespace alone
   // count as empty.
   document = callElement.getSection().getContextType();
   passedExpression = callElement.getPassedContextExpression().trim();
   matchingType = callElement.getMatchingType();

   setLayout (new BorderLayout ());

   setBorder (BorderFactory.createEmptyBorder (0, 1, 1, 1));

   /*** Expression and Matching Types Block ***/

   JPanel  mainPanel = new JPanel (new BorderLayout ());

   // Both builders run before the checkbox exists, so neither may touch passCurrentBox; they read
   // passedExpression and matchingType set just above.
   mainPanel.add (createExpressionPanel(), BorderLayout.CENTER);
   mainPanel.add (createMatchingPanel(), BorderLayout.SOUTH);

   add (mainPanel, BorderLayout.CENTER);

   /*** Command Panel ***/

   passCurrentBox = new JCheckBox ("Pass current context element",
                                    passedExpression.length() == 0);
   // The box, created just above, starts selected exactly when the trimmed expression is empty
   // (e.g. "  " gives a selected box), the inverse of the editor's enabled state set in
   // createExpressionPanel.
   passCurrentBox.addActionListener (this);

   JPanel passPanel = SwingUtils.wrapInPanel (passCurrentBox, BorderLayout.WEST);
   passPanel.setBorder (BorderFactory.createEmptyBorder (4, 3, 4, 2));

   add (passPanel, BorderLayout.SOUTH);

   // Must come last because it reads passCurrentBox; with the box selected it disables the type
   // panel and sets matchingType to null, firing "matching_et" if the helper had a type stored.
   updateMatchingType();
}

//===========================================================================
//=                                                       PassedContextPanel =
//===========================================================================

private PassedContextPanel ()
{
   super (null);
}

/*---------------------------------------------------------------------------*\
	 						         Identification
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                               getTabId  =
//===========================================================================

@Override
public String
getTabId ()
{
   return (ID);
}

/*---------------------------------------------------------------------------*\
	 					          Panels Constructors
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                    createExpressionPanel =
//===========================================================================

protected JPanel /* Reference to the expression bordered panel */
createExpressionPanel ()
{
   expressionEditor = new ExpressionEditorPanel (app, passedExpression);
   expressionEditor.setTitledBorder ("Expression for Passed Context Element");
   expressionEditor.setRows (2);
   expressionEditor.setExpressionClass (GOMElement.CLASS);
   expressionEditor.setInvalidText ("Wrong Passed Context Element Expression");
   expressionEditor.setTemplateMessage ("No Passed Context Element specified !");

   // The editor is editable only when there is a non-empty expression, matching a cleared
   // checkbox.
   expressionEditor.setEnabled (passedExpression.length() > 0);

   expressionEditor.setExpectedType (document);

   return (expressionEditor);
}

//===========================================================================
//=                                                      createMatchingPanel =
//===========================================================================


private JPanel   /* Reference to the matching types setting panel */
createMatchingPanel ()
{
   matchingTypesPanel = new TypeListPanel (app,
                                           null,
                                           true);
   matchingTypesPanel.setChangeListener (this);

   matchingTypesPanel.setBorder (SwingUtils.createTitledBorder ("Matching Element Type(s)",
                                           0,
                                           2,
                                           3,
                                           2));

   // The current type is the context type, which updateMatchingType shows as the selection while
   // the current element is passed.
   matchingTypesPanel.setCurrentType (document);

   matchingTypesPanel.setSelectedType (matchingType);

   return (matchingTypesPanel);
}

/*---------------------------------------------------------------------------*\
	 					          Services Methods	
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                       updateMatchingType =
//===========================================================================

private void
updateMatchingType ()
{
   // Recomputes the effective matching type. With the box selected the panel is disabled, shows
   // document, and the result is null; otherwise the saved selection is restored, the panel
   // enabled, and its built selection is the result. The comparison is by reference, so only a
   // different ElementType object fires "matching_et" with new and old values before matchingType
   // is updated; StockSectionPanel.onPropertyChanged handles a property of that name.
   ElementType   newType;

   if (passCurrentBox.isSelected())
   {
      matchingTypesPanel.setEnabled (false);
      matchingTypesPanel.setSelectedType (document);

      newType = null;
   }
   else /* Use matching types panel */
   {
      matchingTypesPanel.restoreSavedSelection();
      matchingTypesPanel.setEnabled (true);

      newType = matchingTypesPanel.buildSelection ();
   }

   if (matchingType != newType)
   {
      fireEvent ("matching_et", newType, matchingType);

      matchingType = newType;
   }
}

//===========================================================================
//=                                                  validateMatchingTypes =
//===========================================================================

private boolean /* Returns `false' if selection is empty */
validateMatchingTypes ()
{
   // Types are only required when an expression is used: e.g. box cleared and nothing chosen in
   // the panel shows the message next to the panel and returns false.
   if (!passCurrentBox.isSelected() &&
       matchingTypesPanel.isSelectionEmpty())
   {
      showInfo (matchingTypesPanel, "No Matching Element Type(s) for Passed Context Element specified !");

      return (false);
   }
   return (true);
}


/*---------------------------------------------------------------------------*\
	 					         Interface Implementation	
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                           actionPerformed =
//===========================================================================

@Override
public void
actionPerformed (ActionEvent evt)
{
   // Checking the box stashes the editor text in passedExpression, then clears and disables the
   // editor; unchecking puts the stashed text back, so toggling does not lose a typed expression.
   // Events from the type panel only recompute the type, and all other sources go to the
   // superclass.
   Object  src;

   src = evt.getSource();

   if      (src == passCurrentBox)
   {
      if (passCurrentBox.isSelected())
      {
         passedExpression = expressionEditor.getText();
         expressionEditor.setText (null);
         expressionEditor.setEnabled (false);
      }
      else
      {
         expressionEditor.setText (passedExpression);
         expressionEditor.setEnabled (true);
      }
      updateMatchingType();
   }
   else if (src == matchingTypesPanel)
   {
      updateMatchingType();

      return;
   }
   else
     super.actionPerformed (evt);
}

/*---------------------------------------------------------------------------*\
	 					           Overrides	
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                       onContextLoaded    =
//===========================================================================

@Override
protected void
onContextLoaded ()
{
   // After a context change the editor's expected type and the panel's current type follow the new
   // document; the type is recomputed only when the box is selected, because only then does the
   // panel mirror document.
   expressionEditor.setExpectedType (document);

   matchingTypesPanel.setCurrentType (document);

   if (passCurrentBox.isSelected())
     updateMatchingType();
}

//===========================================================================
//=                                                          isEnabledInTab  =
//===========================================================================

@Override
public boolean          /* Returns `false' to disable changing current tab */
isEnabledInTab ()
{
   // Passing the current element needs no checks; otherwise the expression must pass
   // checkExpression before the matching types are checked, so an invalid expression is reported
   // first.
   if (passCurrentBox.isSelected())
     return (true);

   if (!expressionEditor.checkExpression())
     return (false);

   return (validateMatchingTypes());
}


//===========================================================================
//=                                                          validateInput   =
//===========================================================================

@Override
public boolean     /* Returns `true' if some settings were actually changed */
validateInput ()
{
   // Writes only values that differ from the SectionHelper and returns whether anything was
   // written. Passing the current element is stored as an empty expression and a null matching
   // type; otherwise the editor text and matchingType are stored, the type compared with
   // ArrayUtil.equal rather than by reference.
   boolean  changed = false;

   if (passCurrentBox.isSelected())
   {
      if (!Messages.EMPTY.equals (callElement.getPassedContextExpression()))
      {
         callElement.setPassedContextExpression (Messages.EMPTY);
         changed = true;
      }

      if (callElement.getMatchingType() != null)
      {
         callElement.setMatchingType (null);
         changed = true;
      }
   }
   else
   {
      String  expression = expressionEditor.getText();

      if (!expression.equals (callElement.getPassedContextExpression()))
      {
         callElement.setPassedContextExpression (expression);
         changed = true;
      }

      if (!ArrayUtil.equal (matchingType,callElement.getMatchingType()))
      {
         callElement.setMatchingType (matchingType);
         changed = true;
      }
   }

   return (changed);
}

   /*** Settings Copy/Restore ***/

@Override
protected void collectSettings (StateStore settings)
{
   // With the box selected the editor is empty, so the stashed passedExpression is stored instead;
   // applySettings puts it back into passedExpression, keeping it for when the box is cleared.
   if (passCurrentBox.isSelected())
   {
     settings.put (PASS_CURRENT, true);
     settings.put (PASS_EXPRESSION, passedExpression);
   }
   else
   {
     settings.put (PASS_CURRENT, false);
     settings.put (PASS_EXPRESSION, expressionEditor.getText());
   }

   settings.put (2, matchingType);
}

//===========================================================================
//=                                                           hasStoredSettings =
//===========================================================================


@Override
public boolean
hasStoredSettings ()
{
   // Settings stored under either this panel's ID or the older "10122004" key count as pasteable.
   Clipboard clipboard = app.getClipboard();

   return (clipboard.hasSettings (ID) ||
           clipboard.hasSettings ("10122004"));
}

//===========================================================================
//=                                                              pasteSettings  =
//===========================================================================

@Override
public void
pasteSettings ()
{
   if (!app.confirmPaste (this))
     return;

   Clipboard clipboard = app.getClipboard();

   // Settings under the current ID take precedence; the older key is read only when none exist.
   StateStore settings = (StateStore)clipboard.getSettings (ID);

   if (settings != null)
   {
      applySettings (settings);
   }
   else
   {
      // The older layout keeps the expression under key 1, a boolean under key 2 and the matching
      // type under key 3. The current element is passed only when the expression is empty and the
      // boolean is true; e.g. an empty expression with false leaves the box cleared and the editor
      // enabled with no text.
      settings = (StateStore)clipboard.getSettings ("10122004");
      if (settings != null)
      {
         /*** Old Settings ***/

         boolean  passCurrent = false;
         String   expression  = settings.getString (1);

         if (Messages.isEmpty (expression))
         {
           expression   = null;
           passCurrent  = true;
         }
         if (passCurrent && settings.getBoolean (2))
         {
            passCurrentBox.setSelected (true);

            passedExpression = expression;
            expressionEditor.setText (null);
            expressionEditor.setEnabled (false);
         }
         else
         {
            passCurrentBox.setSelected (false);

            expressionEditor.setText (expression);
            expressionEditor.setEnabled (true);
         }

         // As in applySettings, the stored type is applied only when null or from the
         // application's current schema.
         ElementType   type = (ElementType)settings.get (3);
         if ( (type == null) || (type.getSchema() == app.getSchema()) )
         {
            matchingTypesPanel.setSelectedType (type);
            matchingTypesPanel.clearSavedSelection();
         }
      }
   }

   // Runs for both layouts and also when no settings were found, so matchingType and the type
   // panel follow the pasted checkbox and selection, firing "matching_et" on a change.
   updateMatchingType();
}

//===========================================================================
//=                                                          applySettings   =
//===========================================================================

@Override
protected void
applySettings (StateStore settings)
{
   // Mirrors collectSettings: with PASS_CURRENT true the expression goes into passedExpression and
   // the editor is cleared and disabled; otherwise it goes into the enabled editor. matchingType
   // is not recomputed here; pasteSettings calls updateMatchingType afterwards.
   String expression = settings.getString (PASS_EXPRESSION);

   if (settings.getBoolean (PASS_CURRENT))
   {
      passCurrentBox.setSelected (true);

      passedExpression = expression;
      expressionEditor.setText (null);
      expressionEditor.setEnabled (false);
   }
   else
   {
      passCurrentBox.setSelected (false);

      expressionEditor.setText (expression);
      expressionEditor.setEnabled (true);
   }

   ElementType  type = (ElementType)settings.get (2);
   // The stored type is applied only when it is null or its schema is the application's schema,
   // compared by reference; otherwise the panel keeps its selection. After applying, the panel's
   // saved selection is cleared.
   if ( (type == null) || (type.getSchema() == app.getSchema()) )
   {
      matchingTypesPanel.setSelectedType (type);
      matchingTypesPanel.clearSavedSelection();
   }
}

/*---------------------------------------------------------------------------*\
	 					            Utilitary	
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                          resetSettings   =
//===========================================================================

@Override
public void
resetSettings ()
{
   // Returns to passing the current element, stashing the editor text first as a checkbox click
   // would, then recomputes the matching type, which becomes null.
   passCurrentBox.setSelected (true);

   passedExpression = expressionEditor.getText();

   expressionEditor.setText (null);
   expressionEditor.setEnabled (false);

   updateMatchingType();
}
}
