package com.syrenix.locationrule;

import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ElementIterator;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Panel for editing the grouping key expression.
 */
 public class GroupingPanel extends SettingsPanel {
	
   /** the tab ID */
   public static final String TYPE_ID = "10060101";
   
   //associated groupping spec
   private ElementIterator groupingSpec;
   
   /** GUI component */
   private ExpressionEditorPanel keyField;
   
   /** key used to save the state of this panel */
   private static final int GROUPING_KEY = 0;
   
   /**
	 * Constructor
	 * 
    * @param app    the AppContext object
    * @param iter   the associated grouping spec
	 */
	public GroupingPanel(AppContext app, ElementIterator iter) {
		super(app);
		groupingSpec = iter;
	
		//build the GUI of this panel
		setHelpTopic("Grouping");
		
		// The editor starts from the spec's current key expression and is checked against the
		// iterator's target type.
		keyField = new ExpressionEditorPanel(app, iter.getGroupingKeyExpr());
	   keyField.setTitledBorder("Expression for Grouping Key");
		keyField.setInvalidText("Invalid Expression for Grouping Key");
		keyField.setExpectedType(iter.getTargetType());
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
	   add(keyField, BorderLayout.CENTER);
	}
	
	public String getTabId() {
		return TYPE_ID;
	}
   
   /**
    * Updates the expected type of the key field when the target type changes.
    */   
   protected void onPropertyChanged(String name, Object oldValue, Object newValue)
   {
      // Only the "target_et" property affects this panel.
      if(name == "target_et")			   
			keyField.setExpectedType((ElementType)oldValue);			
   }
	
	/**
	 * Validates the data entered in this panel.
	 * 
	 * @return true if input is valid		
	 */
	public boolean validateInput() {
		return keyField.checkExpression();
	}

	/**
	 * Applies data entered in this panel to the associated grouping spec.
	 *
	 * @return true if updated
	 */
	public boolean isEnabledInTab() {
		// Despite its name, this method writes the untrimmed key text into the spec. It returns
		// true only when the stored expression actually changed.
		String k = keyField.getText();
		if(!k.equals(groupingSpec.getGroupingKeyExpr())) {
			groupingSpec.setGroupingKeyExpr(k);
			return true;
		}
			
		return false;
	}

	protected void collectSettings(StateStore pb) {
		// Slot 0 is the only key this panel uses in the bag.
		pb.put(GROUPING_KEY, keyField.getText());
	}

	protected void applySettings(StateStore pb) {
	   keyField.setText(pb.getString(GROUPING_KEY));
	}
	
	/**
	 * Resets the state of this panel by removing existing value.	
	 */
	public void resetSettings() {
		// Only the editor is cleared. The spec keeps its expression until isEnabledInTab runs.
		keyField.setText(null);
	}
}
