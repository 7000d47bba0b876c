package com.syrenix.g.component;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.StateStore;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.BaseElement;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Tab holding the output checker expression, whose result must be an integer.
 */
public class OptimizationPanel extends SettingsPanel {

    public static final String OPTIMIZATION_ID = "05092803";


    private BaseElement  model;
    private ExpressionEditorPanel   checkerEditor;

    private static final int DEFAULT_INDEX = 0;


    public OptimizationPanel(AppContext app, BaseElement model){

        super(app);

        this.model = model;

      setHelpTopic("Optimization");

	  //---------- Expression to Check for Output ----------

	    checkerEditor = new ExpressionEditorPanel(this.app, model.getOutputCheckerExpr());
        checkerEditor.setTitledBorder("Output Checker Expression (query to check if output exists)");
        // Set to integer so checkExpression() accepts only expressions of that class.
        checkerEditor.setExpressionClass(FlexQueryTypes.INTEGER_CLASS);
        checkerEditor.setInvalidText("Invalid Output Checker Expression");
	    checkerEditor.setExpectedType(model.getOwnerSection().getElementType());


      //---------- Combine panels ----------

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
        add(checkerEditor, BorderLayout.CENTER);

    }// OptimizationPanel


    @Override
    public String getTabId() {
		    return OPTIMIZATION_ID;
	  }


  //----------------------------------------------------------------------------
  //                              E V E N T S
  //----------------------------------------------------------------------------

	  /** Called when current data context is loaded into the tab panel. */
    @Override
    protected void onContextLoaded() {

        checkerEditor.setExpectedType(document);
	  }


  /** Called when user tries to leave the tab.
    * Model may be invalid - further work is restricted. */
    @Override
    public boolean isEnabledInTab() {

        // Leaving the tab is blocked while the checker expression does not check out.
        return checkerEditor.checkExpression();
    }


  /** Called when user leaves the tab. Returns true if the model changed by any way. */
    @Override
    public boolean validateInput() {

        boolean changed = false;

        String text = checkerEditor.getText();

        // The raw editor text is compared, so whitespace changes alone count as a change.
        if (!text.equals(model.getOutputCheckerExpr())) {

            model.setOutputCheckerExpr(text);
            changed = true;
        }

        return changed;
    }


  //----------------------------------------------------------------------------
  //                            S E T T I N G S
  //----------------------------------------------------------------------------

    /** Saves settings to the param bag. */
    @Override
    protected void collectSettings(StateStore params) {

        // The tab stores its single value in slot 0 of the param bag.
        params.put(DEFAULT_INDEX, checkerEditor.getText());
    }


    /** Loads settings from the param bag. */
    @Override
    protected void applySettings(StateStore params) {

        checkerEditor.setText(params.getString(DEFAULT_INDEX));
    }


  @Override
  public void resetSettings() {

      // Null clears the editor text.
      checkerEditor.setText(null);
  }

}// OptimizationPanel
