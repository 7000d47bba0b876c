package com.syrenix.g.component;

import com.syrenix.util.StateStore;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.BaseElement;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Tab for editing a section's init expression as plain text.
 */
public class InitExpressionPanel extends SettingsPanel {

    public static final String INIT_ID = "06040101";


    private BaseElement      model;
    private ExpressionEditorPanel editor;

    private static final int DEFAULT_INDEX = 0;


    public InitExpressionPanel(AppContext app, BaseElement model){

        super(app);
        setLayout(new BorderLayout());
        setHelpTopic("Init Expression");

        setBorder(BorderFactory.createEmptyBorder(3,3,2,2));

        this.model = model;

        ElementType elementType = model.getElementType();

        // The expected type comes from the model at construction; onContextLoaded later replaces
        // it with the loaded document.
        editor = new ExpressionEditorPanel(app, model.getInitExpr());
        editor.setRows(2);
        editor.setInvalidText("Invalid Init Expression");
        editor.setExpectedType(elementType);

        add(editor, BorderLayout.CENTER);

    }// InitExpressionPanel


    @Override
    public String getTabId() {
        return INIT_ID;
    }


  //----------------------------------------------------------------------------
  //                              E V E N T S
  //----------------------------------------------------------------------------

  /** Called when current data context is loaded into the tab panel. */
    @Override
    protected void onContextLoaded() {

        // Keeps expression checking in step with the data context now loaded into the tab.
        editor.setExpectedType(document);
    }


  /** Called when user tries to leave the tab.
    * Model may be invalid - further work is restricted. */
    @Override
    public boolean isEnabledInTab() {

        // Leaving the tab is allowed only when the expression checks out.
        return editor.checkExpression();
    }


  /** Called when user leaves the tab. Returns true if the model changed by any way. */
    @Override
    public boolean validateInput() {

        String text = editor.getText();

        // Compared untrimmed, so whitespace-only edits still count as a change.
        if (!text.equals(model.getInitExpr())) {

            model.setInitExpr(text);
            return true;
        }

        return false;
    }


  //----------------------------------------------------------------------------
  //                            S E T T I N G S
  //----------------------------------------------------------------------------

    /** Saves settings to the param bag. */
    @Override
    protected void collectSettings(StateStore params) {

        // The tab stores its single value in slot 0 of the param bag.
        params.put(DEFAULT_INDEX, editor.getText());
    }


    /** Loads settings from the param bag. */
    @Override
    protected void applySettings(StateStore params) {

        editor.setText(params.getString(DEFAULT_INDEX));
    }


    @Override
    public void resetSettings() {

        // Null clears the editor text.
        editor.setText(null);
    }

}// InitExpressionPanel
