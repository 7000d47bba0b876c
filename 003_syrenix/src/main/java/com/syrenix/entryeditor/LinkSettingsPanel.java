/*
 * Edits the parts common to every link: a title expression, a target-frame expression and a flag
 * for using the frame also in non-framed documentation. The constructor builds titleExpr and
 * targetPanel but adds neither, leaving their layout to subclasses. validateInput copies changed
 * values into the link and reports whether any differed. collectSettings, applySettings and
 * resetSettings map the same three inputs to StateStore ids 10 to 12.
 */
package com.syrenix.entryeditor;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.BaseLink;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 Base settings panel for hypertext links.
*/
class LinkSettingsPanel extends SettingsPanel {

    //private vars
    protected BaseLink link;
    /**
     * Not read by this class; subclasses OR it into their validateInput result.
     */
    protected boolean alwaysApply;
    protected ExpressionEditorPanel titleExpr;

    private ExpressionEditorPanel frameExpr;
    private JCheckBox nonFramedCheck;
    /**
     * Holds frameExpr and nonFramedCheck; subclasses add it to the layout alongside titleExpr.
     */
    protected JPanel targetPanel;

    //selection container ids
    private static final int TITLE_ID = 10,
                             FRAME_ID = 11,
                             CHECKBOX_ID = 12;


    LinkSettingsPanel (LinkEditorPanel panel, BaseLink lk,
                       boolean alwaysApply) {
	super (panel.getApp());
        setHelpTopic ("Link Settings");
	setLayout (new BorderLayout());
	setBorder (BorderFactory.createEmptyBorder (1, 1, 1, 0));

	link = lk;
        this.alwaysApply = alwaysApply;

        //get the proper data context
        ElementType et = link.getMatchingType();
        // The link's matching type is preferred, and the editor panel's data context is used only
        // when it is null. The expression editors here and in the subclasses are typed against
        // document.
        document = (et != null) ? et : panel.getDataContext();

        //link title expression
        titleExpr = new ExpressionEditorPanel (app, link.getTitleExpr());
        titleExpr.setTitledBorder ("Expression for Link Title");
        titleExpr.setRows (2);
        // Title and frame expressions must both yield strings.
        titleExpr.setExpressionClass (FlexQueryTypes.STRING_CLASS);
        titleExpr.setInvalidText ("Invalid Link Title Expression");
        titleExpr.setExpectedType (document);

        //target frame expression
        frameExpr = new ExpressionEditorPanel (app, link.getTargetFrameExpr());
        frameExpr.setRows (2);
        frameExpr.setExpressionClass (FlexQueryTypes.STRING_CLASS);
        frameExpr.setInvalidText ("Invalid Targeted Frame Name Expression");
        frameExpr.setExpectedType (document);

        //frame checkbox
        nonFramedCheck = new JCheckBox ("Use also in non-framed documentation",
                                        link.isTargetFrameAlways());

        //make a panel containing both target frame expression and non-framed choice
        targetPanel = new JPanel (new BorderLayout (0, 2));
        targetPanel.setBorder (
            SwingUtils.createTitledBorder ("Expression for Targeted Frame Name", 0, 2, 1, 2));

        targetPanel.add (frameExpr, BorderLayout.CENTER);
        Component cp = SwingUtils.wrapInPanel (nonFramedCheck, BorderLayout.WEST);
        targetPanel.add (cp, BorderLayout.SOUTH);
    }



//SETTINGS and INPUT

    @Override
    protected void onContextLoaded() {
        // Re-types both editors after document is reloaded; subclasses call this before updating
        // their own editors.
        titleExpr.setExpectedType (document);
        frameExpr.setExpectedType (document);
    }

    @Override
    public boolean isEnabledInTab() {
        // Returns false at the first expression that fails its check, so the frame is not checked
        // after a bad title.
        if (!titleExpr.checkExpression()) return false;
        if (!frameExpr.checkExpression()) return false;
        return true;
    }

    /**
     * Each changed value is written to link at once; the result is true if any of the three
     * differed.
     */
    @Override
    public boolean validateInput() {
        boolean modified = false;

        //update link title
        String expr = titleExpr.getText();
        if (!expr.equals (link.getTitleExpr())) {
            link.setTitleExpr (expr);
            modified = true;
        }

        //target frame expression
        expr = frameExpr.getText();
        if (!expr.equals (link.getTargetFrameExpr())) {
            link.setTargetFrameExpr (expr);
            modified = true;
        }

        //target frame: non-framed choice
        if (nonFramedCheck.isSelected() != link.isTargetFrameAlways()) {
            link.setTargetFrameAlways (nonFramedCheck.isSelected());
            modified = true;
        }

        return modified;
    }

    @Override
    protected void collectSettings (StateStore p) {
        // applySettings reads the same ids back; subclass ids in the same store must avoid 10 to
        // 12.
        p.put (TITLE_ID, titleExpr.getText());
        p.put (FRAME_ID, frameExpr.getText());
        p.put (CHECKBOX_ID, nonFramedCheck.isSelected());
    }

    @Override
    protected void applySettings (StateStore p) {
        titleExpr.setText (p.getString (TITLE_ID));
        frameExpr.setText (p.getString (FRAME_ID));
        nonFramedCheck.setSelected (p.getBoolean (CHECKBOX_ID));
    }

    @Override
    public void resetSettings() {
        // Subclasses clear their own inputs first and then call this.
        titleExpr.setText (null);
        frameExpr.setText (null);
        nonFramedCheck.setSelected (false);
    }

}
