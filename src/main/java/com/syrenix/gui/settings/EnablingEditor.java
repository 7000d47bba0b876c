/*
 * Panel for an element's enabling: a Disabled check box plus a boolean condition expression, laid
 * out in one of three modes. The box starts from isSplittable and the expression from getLabel;
 * applyChanges writes them back through setSplittable and setHint. getState and setState carry
 * both values in an EnablingState for copying, and ContextElementEditor calls isActive,
 * applyChanges and isSet from its own validation and save paths.
 */
package com.syrenix.gui.settings;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamSettings;
import com.syrenix.editor.MainWindow;
import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * 
 * com.syrenix.gui.settings.EnablingEditor
 */
public class EnablingEditor extends JPanel 
//--------------------------------
{
  /**
   * Layout modes: SIMPLE titles the whole panel and puts the box at the left; SOUTH and BOXED
   * title only the condition and put the box underneath it. Any other value gives a titled
   * condition with the box not added at all.
   */
  public static final int MODE_SIMPLE = 0;
  public static final int MODE_SOUTH  = 1;
  public static final int MODE_BOXED  = 2;

  private ParamSettings element;

  public JCheckBox disabledCheckBox;
  public ExpressionEditorPanel conditionEditor;
   
  // used only in MODE_BOXED
  public Box checkBoxRow = null;

  public EnablingEditor(MainWindow app, ParamSettings el, int mode)
  {
    super(new BorderLayout(4, 0));
    
    element = el;

    // The box's initial state comes from isSplittable, and applyChanges compares against that same
    // getter.
    disabledCheckBox = new JCheckBox("Disabled", el.isSplittable());
    
    conditionEditor = new ExpressionEditorPanel(app, el.getLabel());
    conditionEditor.setRows(2);
    conditionEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
    conditionEditor.setInvalidMessage("Invalid Expression for Enabling Condition");
    add(conditionEditor, BorderLayout.CENTER);

    switch(mode)
    {
      case MODE_SIMPLE:
        setBorder( SwingUtils.createTitledBorder("Enabling", 0, 2, 3, 2) );
        add( SwingUtils.wrapInPanel(disabledCheckBox, BorderLayout.NORTH), BorderLayout.WEST ); 
        break;
      case MODE_SOUTH:
        conditionEditor.setBorder( SwingUtils.createTitledBorder("Enabling Condition", 0, 2, 3, 2) );
        add( SwingUtils.wrapInPanel(disabledCheckBox, BorderLayout.WEST, 2, 1, 2, 0), 
             BorderLayout.SOUTH );
        break;
      case MODE_BOXED:
        conditionEditor.setBorder( SwingUtils.createTitledBorder("Enabling Condition", 0, 2, 3, 2) );
        checkBoxRow = Box.createHorizontalBox(); 
        checkBoxRow.add(disabledCheckBox);
        add( SwingUtils.wrapInPanel(checkBoxRow, BorderLayout.WEST, 2, 1, 2, 1), 
               BorderLayout.SOUTH );
        break;
      default:
        setBorder( SwingUtils.createTitledBorder("Enabling Condition", 0, 2, 3, 2) );
        break;
    }
  }
  
  /**
   * Uses MODE_SIMPLE.
   */
  public EnablingEditor(MainWindow app, ParamSettings el)
  {
    this(app, el, 0/*MODE_SIMPLE*/);
  }
  
  public void setLines(int n)
  {
    conditionEditor.setColumns(n);
  }
  
  public void setMode(int n)
  {
    conditionEditor.setRows(n);
  }  
  
  public void setContext(ElementType et)
  { 
    conditionEditor.setContextType(et);
  }
  
  public void requestFocus() 
  { 
    conditionEditor.requestFocus(); 
  }
  
  /**
   * True when disabled, because then the condition is neither saved nor checked (short-circuit);
   * otherwise it is the result of saving the expression.
   */
  public boolean isActive()
  {
    return disabledCheckBox.isSelected() || conditionEditor.saveExpression();
  }
  
  /**
   * Throws only for an invalid condition on an element that is not disabled.
   */
  public void validateCondition() throws Exception
  {
    if( !disabledCheckBox.isSelected() )
      conditionEditor.validateOrThrow();
  }
  
  /**
   * Tests only that the condition has text, not that it parses.
   */
  public boolean isExpressionValid()
  {
    String s = conditionEditor.getText();
    
    return Messages.hasText(s);
  }
  
  public boolean applyChanges()
  {
    boolean modified = false;

    if( disabledCheckBox.isSelected() != element.isSplittable() )
    {
      element.setSplittable(disabledCheckBox.isSelected());
      modified = true;
    }  
    
    // Compared untrimmed, so edits that only add or remove whitespace count as a change.
    String str = conditionEditor.getText();
    if( !str.equals(element.getLabel()) )
    {
      element.setHint(str);
      modified = true;
    }
    
    return modified;
  }
  
  /**
   * Plain snapshot of the two widget values, used by getState and setState.
   */
  public static class EnablingState
  {
    String expression;
    boolean disabled;
  }
  
  public EnablingState getState()
  {
    EnablingState state = new EnablingState();
		state.expression = conditionEditor.getText();
		state.disabled = disabledCheckBox.isSelected();
		return state;
  }
  
  /**
   * Any other object, including null, leaves both widgets unchanged.
   */
  public void setState(Object state)
  {
    if( state instanceof EnablingState )
    {
      EnablingState es = (EnablingState)state;
      conditionEditor.setText(es.expression);
		  disabledCheckBox.setSelected(es.disabled);
    }
  }
  
  public void reset()
  {
    conditionEditor.setText(null);
	  disabledCheckBox.setSelected(false);
  }
  
  /**
   * True when either part differs from what reset sets.
   */
  public boolean isSet()
  {
    return conditionEditor.isTextNonEmpty() || disabledCheckBox.isSelected();
  }  

} // end of com.syrenix.gui.settings.EnablingEditor
