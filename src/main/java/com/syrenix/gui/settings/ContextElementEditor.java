/*
 * Edits three things of a ParamSettings in one settings tab: its enabling condition, the
 * expression for a new context element, and the element type(s) that expression matches. The
 * constructor places an EnablingEditor beside a context panel. That panel joins an expression
 * editor, a type selector and a Default check box, and refreshContext keeps the three consistent
 * whenever the expression turns blank or non-blank, the box is clicked or types are picked.
 * isAvailable validates the input, isDataValid writes the edited values back to the element, and
 * saveSettingsTo, loadSettingsFrom and pasteSettings move the same values through a StateStore.
 */
package com.syrenix.gui.settings;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.data.ElementType;
import com.syrenix.element.BaseElement;
import com.syrenix.element.ParamSettings;
import com.syrenix.element.Section;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelectPanel;
import com.syrenix.gui.typeexplorer.ElementTypeSelector;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 *
 * com.syrenix.gui.settings.ContextElementEditor
 */

public class ContextElementEditor extends SettingsPanel
  implements UndoableEditListener
{
  /**
   * Returned as the display name and also used as the selection-state attribute key under which
   * copied settings of this panel are looked up when pasting.
   */
  public static final String TYPE_ID = "10122004";
   
  protected ParamSettings element;
  /**
   * Element type given at construction; it is the fallback effective type when matchingTypes is
   * null and the context type for both expression editors.
   */
  private ElementType context; 
  //
  protected EnablingEditor enablingEditor;
  private ExpressionEditorPanel expressionEditor;
  /**
   * True while the context element expression is blank; only then can the Default box be used,
   * otherwise refreshContext forces it off.
   */
  private boolean expressionIsLong;
  private ElementTypeSelectPanel typeSelector;
  //
  private boolean defaultSelected;
  /**
   * Current matching types; null stands for Default, in which case the effective type falls back
   * to context.
   */
  private ElementType matchingTypes;
  private JCheckBox defaultCheckBox;

  // saved state
  private static final int FIRST_SLOT = 0;
  /**
   * StateStore slot indexes shared by saveSettingsTo and loadSettingsFrom; FIRST_SLOT (0) holds
   * the EnablingEditor state.
   */
  public static final int EXPRESSION_SLOT = 1;
  public static final int DEFAULT_SLOT = 2;
  public static final int TYPE_SLOT = 3;

  /**
   * element and context must be assigned before the two panels are built, since both panel
   * builders read them.
   */
  public ContextElementEditor(MainWindow app, ParamSettings el, ElementType et)
  {
    super(app);
    
    element = el;
    context = et;
    
    setTabName("Enabling & Context Element");
    setLayout( new BorderLayout() );
    setBorder( BorderFactory.createEmptyBorder(0, 1, 1, 0) );
    add( SwingUtils.pair(createEnablingPanel(), createContextPanel()), 
        BorderLayout.CENTER );
  }

  public String getDisplayName()
  { 
    return TYPE_ID; 
  }
  
  /**
   * This method can be overrided to avoid the Enabling part in the panel
   */
  protected JPanel createEnablingPanel()
  {
    // An override of this method must still leave enablingEditor non-null, because isAvailable,
    // isDataValid, saveSettingsTo, loadSettingsFrom, resetSettings and isSet all call it.
    enablingEditor = new EnablingEditor(application, element, EnablingEditor.MODE_BOXED);
    enablingEditor.setContext(context);
    
    return enablingEditor;  
  }

  private JPanel createContextPanel()
  {  
    // Trimmed, so an expression made only of spaces counts as blank.
    String str = element.getContextElementExpr().trim();
    expressionIsLong = Messages.isBlank(str);
    
    expressionEditor = new ExpressionEditorPanel(application, str);
    expressionEditor.setCaptionTitled("Expression for New Context Element");
    expressionEditor.setRows(2);
    expressionEditor.setExpressionClass(GOMElement.CLASS);
    expressionEditor.setInvalidMessage("Wrong Expression for New Context Element");
    expressionEditor.setContextType(context);
    expressionEditor.addUndoListener(this);   

    matchingTypes = element.getValueSource();
    
    // getSelectedType is overridden to supply the type the selector offers: the template root rule
    // for an in-stock Section, otherwise context, falling back to the root rule when context is
    // null or a wildcard.
    typeSelector = new ElementTypeSelectPanel(application, ElementTypeSelector.DEFAULT_VIEWS_WITH_COMPATIBLE, true)
    {
      public ElementType getSelectedType()
      { 
        ElementType et = null;
        
        if( element instanceof Section && ((Section)element).isInStock() )
          et = application.getTemplate().getRootRule();
        else
        {  
          et = context;
          if( et == null || et.isWildcard() )
            et = application.getTemplate().getRootRule();
        }  
 
        return et;
      }  

    };
    // Selector actions arrive in actionPerformed, where they switch Default off.
    typeSelector.setActionListener(this);
    typeSelector.setPasteAllowed(true);
    typeSelector.setType(matchingTypes);
   
    typeSelector.setBorder( SwingUtils.createTitledBorder("Matching Element Type(s)", 0, 2, 3, 2) );

    // Default starts checked exactly when setType(matchingTypes) left the selector empty, that is,
    // when the element holds no matching types.
    defaultSelected = typeSelector.isEmpty();

    defaultCheckBox = new JCheckBox("Default", defaultSelected);
    defaultCheckBox.addActionListener(this);
    typeSelector.add( SwingUtils.wrapInPanel(defaultCheckBox, BorderLayout.NORTH), BorderLayout.WEST );

    // Must run after defaultCheckBox exists, because refreshContext reads and sets it; this first
    // call aligns the box with the stored expression.
    refreshContext();
        
    JPanel panel = new JPanel( new BorderLayout() );
    panel.add(expressionEditor, BorderLayout.CENTER);
    panel.add(typeSelector, BorderLayout.SOUTH);
    
    return panel;
  }
  
  /**
   * Recomputes the Default box and the selector from expressionIsLong and defaultSelected, sets
   * matchingTypes, and fires a context_et event with the new and old effective type
   * (matchingTypes, or context when that is null) if it changed. Example: typing into an empty
   * expression makes expressionIsLong false, so the box state is saved to defaultSelected and the
   * box is unchecked and disabled; the selector is then enabled and, if it is empty, filled with
   * context.
   */
  private void refreshContext()
  {
    ElementType old = (matchingTypes != null ? matchingTypes : context);
    
    if( expressionIsLong )
    {
      defaultCheckBox.setEnabled(true);
      defaultCheckBox.setSelected(defaultSelected);
    }
    else
    {
      // Remember the user's choice before the box is forced off.
      defaultSelected = defaultCheckBox.isSelected();
      defaultCheckBox.setEnabled(false);
      defaultCheckBox.setSelected(false);
    }
 
    if( defaultCheckBox.isSelected() )
    {
      typeSelector.setEnabled(false);
      typeSelector.setType(context);
      // Null marks Default, so isDataValid later stores null as the value source.
      matchingTypes = null;
    }
    else
    {  
      typeSelector.setEnabled(true);
      // An empty selector is seeded with context, so that there is something to match whenever
      // context is known.
      if( typeSelector.isEmpty() && context != null )
      {
        typeSelector.setType(context);
        matchingTypes = context;
      }
      else
      {  
        // Otherwise any types set aside earlier are brought back, and a copy of them becomes the
        // new matchingTypes.
        typeSelector.restoreSavedTypes();
        matchingTypes = typeSelector.snapshotTypes();
      }
    }

    ElementType _new = (matchingTypes != null ? matchingTypes : context);
    // Compared by reference, so a distinct but equal type object still fires the event.
    if( _new != old )
      fireEvent("context_et", _new, old);
    
  }
  
  /**
   * Fails only when Default is off and no type is chosen, showing its message anchored at the
   * selector.
   */
  private boolean validateTypes()
  {
    if( !defaultCheckBox.isSelected() && typeSelector.isEmpty() )
    {
      showMessage(typeSelector, "No Matching Element Type(s) specified !");
      return false;
    }

    return true;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    
    if( source == defaultCheckBox )
    {
      // A disabled box has been forced off by refreshContext and does not reflect the user's
      // choice, so its state is not recorded.
      if( defaultCheckBox.isEnabled() )
        defaultSelected = defaultCheckBox.isSelected();
      
      refreshContext();
    }
    else if( source == typeSelector )
    {
      // Picking types explicitly means the user no longer wants Default.
      defaultSelected = false;
      refreshContext();
    }
    else
      super.actionPerformed(e);
  }
  
  /**
   * Called on every edit of the expression, but refreshes only when the text crosses between blank
   * and non-blank.
   */
  public void undoableEditHappened(UndoableEditEvent e)
  {
    boolean _new = Messages.isBlank(expressionEditor.getText());
    if( expressionIsLong != _new )
    {
      expressionIsLong = _new;
      refreshContext();
    }
  }
 
  /**
   * The checks run in this order and stop at the first failure, so at most one problem is
   * reported: enabling condition, then saving the context expression, then matching types.
   */
  public boolean isAvailable()
  {
    if( !enablingEditor.isActive() )
      return false;
    
    if( !expressionEditor.saveExpression() )
      return false;
    
    if( !validateTypes() ) 
      return false;
    
    return true;
  }
  
  /**
   * Writes the edited values into element and returns whether anything changed; the enabling part
   * is applied first.
   */
  public boolean isDataValid()
  {
    boolean modified = enablingEditor.applyChanges();
    
    String str = expressionEditor.getText().trim();
    if( !str.equals(element.getContextElementExpr()) )
    {
      element.setContextElementExpr(str);
      modified = true;
    }
    
    // check whether current element settings are compatible
    // with the new Context Element Type(s)
    if( !ArrayUtil.equal(matchingTypes, element.getValueSource()) )
    {
      // An incompatible BaseElement only triggers a warning; the new types are still stored below.
      if( element instanceof BaseElement )
      {
        BaseElement bel = (BaseElement)element;

        if( !bel.isValidTarget(matchingTypes) )
        {
          String msg = 
            Messages.format("Some %1%'s settings or containing components may be " +
              "incompatible with Element Type(s) '%2%'",
              BaseElement.KIND_NAMES[bel.getKind()], matchingTypes.toString() );
          SwingUtils.showWarning(this, "SyreNix", msg);
        }  
      }

      element.setValueSource(matchingTypes);
      modified = true;
    }  
    
    return modified;
  }    
  
  /**
   * Stores the four values in the slot layout that loadSettingsFrom reads back.
   */
  protected void saveSettingsTo(StateStore ss)
  {
    ss.put(FIRST_SLOT, enablingEditor.getState());
    ss.put(EXPRESSION_SLOT, expressionEditor.getText());
    ss.put(DEFAULT_SLOT, defaultCheckBox.isSelected());
    ss.put(TYPE_SLOT, matchingTypes);
  }
  
  /**
   * Paste is offered for this panel's own copied state, or for state stored under a second
   * attribute key, which pasteSettings reads with a different slot layout.
   */
  public boolean canPaste()
  {
    SelectionState sel = application.getSelectionState();
    
    return sel.hasAttribute(TYPE_ID)
      || sel.hasAttribute("03101509");
  }
  
  public void pasteSettings() 
  {
    // Nothing is pasted when the application declines the change.
    if( !application.checkStockChanges(this) )
      return;

    SelectionState sel = application.getSelectionState();

    // This panel's own format takes precedence over the other key.
    StateStore ss = (StateStore)sel.getAttribute(TYPE_ID); 
    if( ss != null )
      loadSettingsFrom(ss);
    else
    {
      ss = (StateStore)sel.getAttribute("03101509"); 
      if( ss != null )
      {
        // Other layout: slot 0 is the blank flag, slot 1 the expression text and slot 2 the type;
        // the Default box is left unchanged.
        expressionIsLong = ss.getBoolean(0);

        if( expressionIsLong )
          expressionEditor.setText(null);
        else   
          expressionEditor.setText( ss.getString(1) );

        ElementType et = (ElementType)ss.get(2);
        // The type is applied only when it is null or owned by the application's type registry, so
        // a type from any other registry is dropped.
        if( et == null || et.getOwner() == application.getTypeRegistry() )
        {    
          typeSelector.setType(et);
          typeSelector.clearSavedTypes();
        }
      }  
    }
    
    // Both paths end here, so the box, the selector and matchingTypes match the newly loaded
    // values.
    refreshContext();
  }
  
  /**
   * Sets only the widgets and the two flags; matchingTypes and the box's enabled state are
   * recomputed by the refreshContext call that pasteSettings makes afterwards.
   */
  protected void loadSettingsFrom(StateStore ss) 
  {
    enablingEditor.setState( ss.get(FIRST_SLOT) );

    String str = ss.getString(EXPRESSION_SLOT);
    expressionEditor.setText(str);
    expressionIsLong = Messages.isBlank(str);

    defaultSelected = ss.getBoolean(DEFAULT_SLOT);
    defaultCheckBox.setSelected(defaultSelected);
    
    ElementType et = (ElementType)ss.get(TYPE_SLOT);
    if( et == null || et.getOwner() == application.getTypeRegistry() )
    {
      typeSelector.setType(et);
      typeSelector.clearSavedTypes();
    }  
  }
  
  /**
   * Returns to defaults: no condition, blank expression and Default checked, so refreshContext
   * sets matchingTypes to null.
   */
  public void resetSettings()
  {
    enablingEditor.reset();
    expressionEditor.setText(null);
    defaultCheckBox.setSelected(true);
    defaultSelected = true;
    refreshContext();
  }
  
  /**
   * Returns false only when the enabling part is unset, the expression is empty and Default is
   * checked, that is, when the panel holds nothing beyond its defaults.
   */
  public boolean isSet()
  {
    if( enablingEditor.isSet() )
      return true;
    
    if( !expressionEditor.isTextNonEmpty() && defaultCheckBox.isSelected() )
      return false;
    
    return true;  
  }  

} // end of com.syrenix.gui.settings.ContextElementEditor
