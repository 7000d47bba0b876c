package com.syrenix.locationrule;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Panel with the expressions for the first and subsequent elements of a sequence.
 */
 public class SequencePanel extends CollectorPanel {
	
   /** GUI components */
   private ExpressionEditorPanel firstField;
   private ExpressionEditorPanel subsequentField;

	/** keys used to save/load panel state */
	private static final int FIRST_KEY = 300;
	/**
	 * These keys go into the same StateStore the superclass fills in saveState, so they must not
	 * collide with its keys.
	 */
	private static final int SUBSEQUENT_KEY	= 301;
   
   /**
	 * Constructor
	 * 
    * @param iter  the iteration scope panel
    */
	SequencePanel(IterationScopePanel iter) {
		super(iter);	

		setLayout(new BorderLayout());
		add(createCommonPanel(), BorderLayout.NORTH);
	   add(createExpressionPanel(), BorderLayout.CENTER);
		// The strut has no width but is 310 pixels tall, which keeps the panel's preferred height
		// at least that tall.
		add(Box.createVerticalStrut(310), BorderLayout.EAST);
	}
   
   /**
    * Both editors start from the iterator's current expressions and expect a GOMElement result.
    */
   private JPanel createExpressionPanel()
   {
      //create first expression panel
      firstField = new ExpressionEditorPanel(appContext, iterator.getFirstElementExpr());
      firstField.setRows(2);
      firstField.setTitle("Expression for First Element:", false);
      firstField.setExpressionClass(GOMElement.CLASS);
		firstField.setInvalidText("Invalid expression for First Element");
		firstField.setTemplateMessage("Expression for First Element must be specified !");
      // Only the first-element editor reports actions to this panel's handler.
      firstField.setActionListener(getActionHandler());
           
      //create second expression panel
      subsequentField = new ExpressionEditorPanel(appContext, iterator.getNextElementExpr());
      subsequentField.setRows(2);
      subsequentField.setTitle("Expression for Subsequent Elements:", false);
      subsequentField.setExpressionClass(GOMElement.CLASS);
		subsequentField.setInvalidText("Invalid expression for Subsequent Elements");
      // The subsequent editor is checked against the template's root element type. The first
      // editor's expected type is set in setDocument instead.
      subsequentField.setExpectedType(appContext.getCurrentTemplate().getRootElementType());
      
      //form the sequence settings panel
	   JPanel settings = new JPanel(new BorderLayout());
		settings.setBorder(SwingUtils.createTitledBorder("Sequence Settings", 0, 2, 3, 2));   	      
	   settings.add(SwingUtils.stackVertically(firstField, subsequentField), BorderLayout.CENTER);
	   
	   return settings;
   }
   
	/**
	 * Sets the element type against which the first element expression is checked.
	 * 
	 * @param dt	the element type
	 */
	protected void setDocument(ElementType dt) {
		super.setDocument(dt);
		firstField.setExpectedType(dt);
	}
	
	/**
	 * Validates the data entered in this panel.
	 * 
	 * @return true if input is valid		
	 */
	boolean validateInput()
   {
      // Checks stop at the first failure, so problems in the common settings are reported before
      // either expression.
      if(!validateCommonSettings())
         return false;
            
      if(!firstField.checkExpression())
         return false;
      
      if(!subsequentField.checkExpression())
         return false;
            
      return true;
   }
	
	/**
	 * Applies data entered in this panel to the associated iterator.	
	 */
	boolean applyChanges() {
		boolean changed = false;
		
		//first handle the common settings
		if(super.applyChanges())
			changed = true;
		
		//set the first element expression
		String expr = firstField.getText().trim();
		if(!expr.equals(iterator.getFirstElementExpr())) {
			changed = true;
			iterator.setFirstElementExpr(expr);
		}

		//set the next element expression
		expr = subsequentField.getText().trim();
		if(!expr.equals(iterator.getNextElementExpr())) {
			changed = true;
			iterator.setNextElementExpr(expr);
		}
		
		return changed;
	}
	
	/**
	 * Saves the state of this panel to the given StateStore object.
	 *
	 * @param pb	the StateStore object
	 */
	protected void saveState(StateStore pb) {
		super.saveState(pb);		
		// Saved untrimmed, unlike the values written by applyChanges.
		pb.put(FIRST_KEY, firstField.getText());
		pb.put(SUBSEQUENT_KEY, subsequentField.getText());
	}
	
	/**
	 * Sets the state of this panel from the given StateStore object.
	 *
	 * @param pb	the StateStore object
	 */
	protected void loadState(StateStore pb) {
		super.loadState(pb);		
		firstField.setText(pb.getString(FIRST_KEY));
		subsequentField.setText(pb.getString(SUBSEQUENT_KEY));
	}

	/**
	 * Resets the state of this panel by removing existing value.	
	 */
	protected void resetState() {
		// The superclass clears the common settings first, then both expressions are emptied.
		super.resetState();
		firstField.setText(null);
		subsequentField.setText(null);
	}
}
