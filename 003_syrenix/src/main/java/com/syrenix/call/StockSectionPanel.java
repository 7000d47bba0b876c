/*
 * Edits which stock section a call section calls, either picked from a list or given by a string
 * expression for its name. Two radio buttons switch between the two cards of a CardLayout. The
 * list holds the stock sections found for currentType, which is the matching type when one is set
 * and the section's context type otherwise. onPropertyChanged updates these types on "context_et"
 * and "matching_et", and refreshSections repopulates the list while remembering a selection in
 * lastSelected. The mode field records the chosen way, and isEnabledInTab, validateInput and the
 * settings methods all branch on it.
 */
package com.syrenix.call;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.StateStore;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.section.SectionHelper;
import com.syrenix.element.BaseElement;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.help.browser.ExpressionEditorPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

//===========================================================================
//=                                                  StockSectionPanel =
//===========================================================================

 class StockSectionPanel
        extends com.syrenix.gui.components.SettingsPanel
                   implements ActionListener
{

   /**
    * Tab identifier returned by getTabId.
    */
   public static final String ID = "03101511";

/*---------------------------------------------------------------------------*\
	 						    Private Data
\*---------------------------------------------------------------------------*/

   private SectionHelper                callElement;        /* The edited Call Helper */
   private StockSectionList           stockSectionProvider;  /* Source to enum/search Stock-Sections */
   private ElementType               matchingType;
   /**
    * Type whose stock sections fill the list; refreshSections repopulates only when the effective
    * type is a different object.
    */
   private ElementType               currentType;

   private CardLayout                cardLayout;
   private JPanel                    cardPanel;
   /**
    * Holds one of the MODE_ constants; its string form is also the name of the card to show.
    */
   private int                       mode; /* Selected specification mode */

   private JRadioButton              byNameButton;
   private JRadioButton              byExpressionButton;

   private JList                     sectionList;
   private ExpressionEditorPanel     expressionEditor;

   private Section                 lastSelected = null; /* Last explicitly selected
                                                         ** section in the list.
                                                         ** This value is needed to save
                                                         ** selection when the list gets
                                                         ** empty and to automatically
                                                         ** restore it back when list
                                                         ** is not empty again */
/*---------------------------------------------------------------------------*\
	 						     Specification Modes
\*---------------------------------------------------------------------------*/

   private static final int MODE_BY_NAME       = 0;
   private static final int MODE_BY_EXPRESSION = 1;
   /**
    * MODE_NONE has no card and no radio button; in that mode neither the list nor the editor is
    * checked or stored.
    */
   private static final int MODE_NONE          = 2;


/*---------------------------------------------------------------------------*\
	 						        Construction
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                       StockSectionPanel =
//===========================================================================

StockSectionPanel (AppContext  app,  /* Application Context */
              SectionHelper       call) /*`Call Section Element' object */
{
   super (app);

   callElement   = call;
   stockSectionProvider = app.getStockSectionProvider();
   document = callElement.getSection().getContextType();
   matchingType   = callElement.getMatchingType();

   // The effective type: e.g. with a null matching type the list shows sections for document.
   currentType = (matchingType != null) ? matchingType : document;

   setHelpTopic ("Called Stock-Section");

   cardLayout = new CardLayout ();
   cardPanel  = new JPanel ();
   cardPanel.setLayout (cardLayout);
   // Cards are named by the string form of the mode, so showing String.valueOf(mode) brings up the
   // matching editor.
   cardPanel.add (createSectionListPanel(), String.valueOf (MODE_BY_NAME));
   cardPanel.add (createExpressionPanel(),  String.valueOf (MODE_BY_EXPRESSION));

   setLayout (new BorderLayout ());
   setBorder (BorderFactory.createEmptyBorder (0, 1, 1, 1));

   add (createModeSelector(), BorderLayout.NORTH);
   add (cardPanel, BorderLayout.CENTER);

   // mode is set inside createModeSelector, called on the line above, so the card shown first
   // matches the stored mode.
   cardLayout.show (cardPanel, String.valueOf (mode));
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
	 							Initialization
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                   createModeSelector():Panel =
//===========================================================================

private JPanel
createModeSelector ()
{
   // mode comes from the helper; each radio button starts selected only when it matches, so with
   // MODE_NONE neither is.
   mode = callElement.getStockSectionMode();

   JPanel radioPanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 5, 0));

   ButtonGroup group = new ButtonGroup();

   byNameButton = new JRadioButton ("By name",
                                     mode == MODE_BY_NAME);
   byNameButton.addActionListener(this);
   group.add (byNameButton);
   radioPanel.add (byNameButton);

   byExpressionButton = new JRadioButton ("By expression",
                                           mode == MODE_BY_EXPRESSION);
   byExpressionButton.addActionListener (this);
   group.add (byExpressionButton);
   radioPanel.add (byExpressionButton);

   JPanel selectorPanel = new JPanel (new BorderLayout (5, 0));
   selectorPanel.setBorder (BorderFactory.createEmptyBorder (8, 3, 6,2));
   selectorPanel.add (new JLabel ("Specify:"),BorderLayout.WEST);
   selectorPanel.add (radioPanel, BorderLayout.CENTER);

   return (selectorPanel);
}

//===========================================================================
//=                                                    createSectionListPanel =
//===========================================================================

private JPanel /* Reference to the list bordered panel */
createSectionListPanel ()
{
   sectionList = new JList<>();

   SwingUtils.setupComponent ((JComponent) sectionList);

   sectionList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
   sectionList.setCellRenderer (new SectionListCellRenderer(app));

   JPanel p = new JPanel (new BorderLayout ());
   p.add (new JScrollPane (sectionList), BorderLayout.CENTER);
   p.setBorder (SwingUtils.createTitledBorder ("Select Stock-Section",
                                        0,
                                        2,
                                        3,
                                        2));

   // Fills the list for currentType, which the constructor sets before building this panel, and
   // preselects the helper's stored section.
   populateSections (callElement.getStockSection());

   return (p);
}

//===========================================================================
//=                                                        populateSections =
//===========================================================================

private void
populateSections (Section selectedSection)
{
   // indexOf relies on the sections' equals; when the requested section is absent for this type,
   // the list is filled with no selection.
   Vector allSections = stockSectionProvider.findStockSections (currentType);

   sectionList.setListData (allSections);

   if (selectedSection != null)
   {
     int index = allSections.indexOf (selectedSection);
     if (index >= 0)
     {
        sectionList.setSelectedIndex (index);
        SwingUtils.scrollToIndex (sectionList,index);
     }
   }
}

//===========================================================================
//=                                                    createExpressionPanel =
//===========================================================================

private JPanel /* Reference to the expression bordered panel */
createExpressionPanel ()
{
   expressionEditor = new ExpressionEditorPanel (app, callElement.getStockSectionExpression());
   expressionEditor.setTitledBorder ("Expression for Stock-Section Name");
   expressionEditor.setExpressionClass (FlexQueryTypes.STRING_CLASS);
   expressionEditor.setInvalidText ("Wrong Expression for Stock-Section Name");
   expressionEditor.setTemplateMessage ("No Expression for Stock-Section Name specified !");

   expressionEditor.setExpectedType (document);

   return (expressionEditor);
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
   Object  src;

   src = evt.getSource();

   if (src == byNameButton)
   {
     // Switching mode only flips the card; the list selection and editor text stay as they are
     // until validateInput stores the active one.
     mode = MODE_BY_NAME;
     cardLayout.show (cardPanel, String.valueOf (mode));
   }
   else if (src == byExpressionButton)
   {
     mode = MODE_BY_EXPRESSION;
     cardLayout.show (cardPanel, String.valueOf (mode));
   }
   else
     super.actionPerformed (evt);
}

/*---------------------------------------------------------------------------*\
	 							 Overrides
\*---------------------------------------------------------------------------*/

//===========================================================================
//=                                                        onPropertyChanged =
//===========================================================================

@Override
protected void
onPropertyChanged (String  propertyName,
                   Object  newValue,
                   Object  oldValue)
{
   // A new context type also becomes the editor's expected type; a new matching type, possibly
   // null, only affects the list through refreshSections.
   if      (propertyName == "context_et")
   {
      document = (ElementType)newValue;

      refreshSections();

      expressionEditor.setExpectedType (document);
   }
   else if (propertyName == "matching_et")
   {
      matchingType = (ElementType)newValue;

      refreshSections();
   }
}

//===========================================================================
//=                                                               refreshSections =
//===========================================================================

private void
refreshSections ()
{
   ElementType  newType;

   // Before repopulating, a current selection is remembered in lastSelected, or lastSelected is
   // reused when nothing is selected; e.g. section S selected under type A, the type changes to B
   // where S is absent so nothing is selected, then back to A, and S is selected again.
   newType = (matchingType != null) ? matchingType
                                    : document;

   if (currentType != newType)
   {
     currentType = newType;

     Section  sel;

     sel = (Section)sectionList.getSelectedValue ();
     if (sel != null)
     {
        lastSelected = sel;
     }
     else
     {
        sel = lastSelected;
     }

     populateSections (sel);
   }

}

//===========================================================================
//=                                                          isEnabledInTab   =
//===========================================================================

@Override
public boolean          /* Returns `false' to disable changing current tab */
isEnabledInTab ()
{
   // In name mode an empty selection asks the user to confirm: OK lets the tab change despite the
   // missing section, anything else returns false. Expression mode depends on checkExpression
   // alone, and MODE_NONE, like any other value, returns true.
   switch (mode)
   {
      case MODE_BY_NAME :
      {
         Object sel = sectionList.getSelectedValue();

         if (sel == null)
         {
            String message;

            // The warning names the section's kind by indexing BaseElement.TYPE_NAMES with the
            // section's type index.
            message = Messages.format (
                   "No Called Stock-Section selected.\n" +
                   "%1% will not work properly !",
                    BaseElement.TYPE_NAMES [callElement.getSection().getTypeIndex()]);

            clearSelection();
            sectionList.requestFocus();

            int answer = JOptionPane.showConfirmDialog (this, message, "SyreNix",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.OK_OPTION)
              return (false);
         }

         break;
      }
      case MODE_BY_EXPRESSION :
      {
         return (expressionEditor.checkExpression());
      }
   }

   return (true);
}

//===========================================================================
//=                                                          validateInput   =
//===========================================================================

@Override
public boolean     /* Returns `true' if some settings were actually changed */
validateInput ()
{
   // A mode change alone counts as a change and forces the active value to be written. With the
   // mode unchanged, a section is written only when one is selected and it is a different object
   // from the stored one, so an empty selection keeps the stored section; after a mode switch the
   // selection is written even when null.
   boolean  changed = (mode != callElement.getStockSectionMode());

   switch (mode)
   {
      case MODE_NONE :
        break;

      case MODE_BY_NAME :
      {
         Section value = (Section)sectionList.getSelectedValue ();

         if (changed || (value != null && callElement.getStockSection() != value))
         {
            callElement.setStockSection (value);
            changed = true;
         }
         break;
      }
      case MODE_BY_EXPRESSION :
      {
         String expression = expressionEditor.getText ();

         // Same rule for the expression: a mode switch or a textual difference writes the editor
         // text.
         if (changed || !expression.equals (callElement.getStockSectionExpression()))
         {
            callElement.setStockSectionExpression (expression);
            changed = true;
         }
         break;
      }
   }

   return (changed);
}

   /*** Settings Copy/Restore ***/

@Override
protected void collectSettings (StateStore settings)
{
   // The mode goes under key 0 and only the active value is stored: the selected section under key
   // 1 or the editor text under key 2.
   settings.put (0, mode);

   switch (mode)
   {
      case MODE_NONE :
        break;

      case MODE_BY_NAME :
      {
         settings.put (1, sectionList.getSelectedValue());
         break;
      }
      case MODE_BY_EXPRESSION :
      {
         settings.put (2, expressionEditor.getText());
         break;
      }
   }
}

// ---
@Override
protected void applySettings (StateStore settings)
{
   // Mode and card are restored first; for MODE_NONE no radio button or value is changed.
   mode = settings.getInt (0);
   cardLayout.show (cardPanel, String.valueOf (mode));

   switch (mode)
   {
      case MODE_NONE :
        break;

      case MODE_BY_NAME :
      {
         byNameButton.setSelected (true);

         Section  target = (Section)settings.get (1);

         // The stored section is matched by name among the sections currently listed, not by
         // identity; the loop does not stop at a hit, so with duplicate names the last one stays
         // selected, and an unlisted name leaves the selection unchanged.
         if (target != null)
         {
            /* Search the list for the item with the same name */

            String name = target.getName();
            int    len;

            ListModel model = sectionList.getModel();

            len = model.getSize();

            for (int i=0; i < len; i++)
            {
               Section sec = (Section)model.getElementAt (i);

               if (sec.getName().equals (name))
               {
                  sectionList.setSelectedIndex (i);
                  SwingUtils.scrollToIndex (sectionList,i);
               }
            }
         }
         break;
      }
      case MODE_BY_EXPRESSION :
        byExpressionButton.setSelected(true);
        expressionEditor.setText (settings.getString (2));
        break;
   }
}

// ---
@Override
public void
resetSettings ()
{
   // Resets to name mode with nothing selected and an empty editor; the helper is not touched
   // until validateInput runs.
   mode=MODE_BY_NAME;
   cardLayout.show (cardPanel, String.valueOf (mode));

   byNameButton.setSelected(true);

   sectionList.clearSelection();
   expressionEditor.setText (null);
}

}
