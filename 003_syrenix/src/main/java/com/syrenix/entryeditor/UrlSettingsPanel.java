/*
 * Adds a URL expression editor for a UrlHyperlink to the base link settings, in a split pane above
 * the title and target-frame editors. Validation, saving, restoring and resetting handle the URL
 * first and then call the base class; onContextLoaded calls the base first.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 Settings panel for a syrenix URL hyperlink.
*/
class UrlSettingsPanel extends LinkSettingsPanel {

    public static final String HELP_ID = "07020502";
    @Override
    public String getTabId() { return HELP_ID; }

    //private vars
    private ExpressionEditorPanel urlExpr;
    /**
     * Distinct from the base-class ids 10–12 in the shared StateStore.
     */
    private static final int URL_ID = 0;


    UrlSettingsPanel (LinkEditorPanel panel, UrlHyperlink lk, boolean alwaysApply) {
        super (panel, lk, alwaysApply);

        //url expression editor
        urlExpr = new ExpressionEditorPanel (app, lk.getUrlExpr());
        urlExpr.setTitledBorder ("Expression for URL");
        urlExpr.setRows (2);
        urlExpr.setExpressionClass (FlexQueryTypes.STRING_CLASS);
        urlExpr.setInvalidText ("Invalid URL Expression");
        urlExpr.setTemplateMessage ("No URL Expression specified !");
        // Typed against document, the data context chosen by the base constructor.
        urlExpr.setExpectedType (document);

        //add to panel
	add (SwingUtils.createDefaultSplitPane ((Component) urlExpr,
                           (Component) SwingUtils.createSplitPane (titleExpr, targetPanel, 1.0)),
                           BorderLayout.CENTER);
    }


//SETTINGS and INPUT

    @Override
    protected void onContextLoaded() {
        super.onContextLoaded();
        urlExpr.setExpectedType (document);
    }

    @Override
    public boolean isEnabledInTab() {
        // A failing URL check returns false before the title and frame checks run.
        if (!urlExpr.checkExpression()) return false;
        return super.isEnabledInTab();
    }

    /**
     * A changed URL is written into the link, and the base settings are applied even when the URL
     * is unchanged.
     */
    @Override
    public boolean validateInput() {
        boolean modified = false;
        UrlHyperlink lk = (UrlHyperlink) link;

        //get URL expression
        String u = urlExpr.getText();

        //update URL expression
        if (!u.equals (lk.getUrlExpr())) {
            lk.setUrlExpr (u);
            modified = true;
        }

        //base link settings
        if (super.validateInput())
            modified = true;

	// Unlike the base method, the result is forced to true when alwaysApply is set.
	return modified || alwaysApply;
    }

    @Override
    protected void collectSettings (StateStore p) {
        // The URL text is stored under URL_ID ahead of the base fields, and applySettings reads it
        // back in the same order.
        p.put (URL_ID, urlExpr.getText());
        super.collectSettings (p);
    }

    @Override
    protected void applySettings (StateStore p) {
        urlExpr.setText (p.getString (URL_ID));
        super.applySettings (p);
    }

    @Override
    public void resetSettings() {
        urlExpr.setText (null);
        super.resetSettings();
    }

}
