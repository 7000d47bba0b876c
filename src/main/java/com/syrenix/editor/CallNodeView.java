/*
 * Row pane for a call-template element inside a paragraph panel. initialize caches the element and
 * its call holder before delegating to the superclass, and the label, toString, dialog and menu
 * all read these fields. The label shows the resolved template path, or "???" if none resolves,
 * plus the alternative formula when one is set. The "Open Template" command resolves the stored
 * file through the main window and asks the controller to open it. Every other command falls
 * through to the superclass.
 */
package com.syrenix.editor;

import com.syrenix.element.OutputSettings;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.CallTemplateControl;
import com.syrenix.gui.datasource.AlternativeOutputPanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.callparam.CallSettingsDialog;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

// ------------------------- CallNodeView -----------------------
class CallNodeView extends HeaderFooterPane {
    private CallTemplateControl callNode;
    private OutputSettings templateRef;

    protected void initialize(ParagraphPanel rowOwner, BorderFormat node) {
        // Both fields are assigned before super.initialize runs, so any overridden method reached
        // during that call finds them set.
        callNode = (CallTemplateControl) node;	
        templateRef = callNode.getCallHolder();
        super.initialize(rowOwner, node);
    }		  

    protected String getLabelText() {
        StringBuffer sb = new StringBuffer();
        String templatePath = templateRef.getResolvedTemplatePath();
        // A resolved path a/b.tpl yields "Call Template 'a/b.tpl'", and a null path yields "Call
        // Template '???'". With formula x>1 the text continues " : { x>1 }".
        Messages.appendFormat(sb,"Call Template '%1%'",(templatePath!=null)? templatePath : "???");
        if (Messages.hasText(callNode.getAltFormula())) 
            Messages.appendFormat(sb," : { %1% }",SwingUtils.toDisplayText(callNode.getAltFormula()));
        return sb.toString();
    }

    public String toString() 
    {
        // getTypeName must not return null here. A non-blank type gives "label -- quoted type";
        // otherwise the label is followed by the alternative text that SectionSplitPane appends.
        String typeName = callNode.getTypeName().trim();
        if (typeName.length() > 0)
            return Messages.format("%1% -- %2%",buildLabelText(),Messages.quote(typeName));
        StringBuffer sb = new StringBuffer();
        sb.append(buildLabelText());
        SectionSplitPane.appendAlternative(sb,callNode);
        return sb.toString();
    }

    protected TabbedDialog createPropertiesDialog(final String title) {
        MainWindow mainWindow = getContext();
        // Initialize the panel
        TabbedDialog dialog = new TabbedDialog(mainWindow,title);
        dialog.addPage(new ComponentPanel(mainWindow, callNode, isNew));
        // The call settings page is added with isNew as its flag.
        dialog.addPageWithFlag(new CallSettingsDialog(mainWindow,templateRef,isNew),isNew);
        dialog.addPage(new AlternativeOutputPanel(mainWindow,callNode));
        FormattingPanel props;
        props = new FormattingPanel(mainWindow,callNode,isNew);
        dialog.addPage(props);
        dialog.addPage(new HypertextElementPanel(mainWindow,callNode,isNew));
        return dialog;
    }

    protected JPopupMenu createPopupMenu()	{
        JPopupMenu menu = new JPopupMenu();  
        // Open the associated file
        JMenuItem openFile = new JMenuItem("Open Template");
        menu.add(openFile);
        openFile.setActionCommand("Open Template");
        openFile.addActionListener(this);
        // Enabled only when the template file string is non-empty; getTemplateFile must not return
        // null.
        openFile.setEnabled(templateRef.getTemplateFile().length() > 0);
        // New sibling section item
        menu.addSeparator();
        addNewSiblingItem(menu);
        // Add the state items
        menu.addSeparator();
        addStateItems(menu);
        // Add the move commands
        menu.addSeparator();
        addMoveItems(menu);
        // Add the resize commands
        menu.addSeparator();
        addResizeItem(menu);
        // Add the cut, copy, clone, paste and delete commands
        menu.addSeparator();
        addCutItem(menu);
        addCopyItem(menu);
        addCloneItem(menu);
        addPasteItem(menu);
        menu.addSeparator();
        addDeleteItem(menu);
        return menu;
    }

    public void actionPerformed(ActionEvent event) 
    {
        String command = event.getActionCommand();
        if (command.equals("Open Template")) {
            // The stored file string is first resolved by the main window, then handed to the
            // controller.
            getContext().getController().openPath(getContext().resolveFilePath(templateRef.getTemplateFile()));
        } 
        else super.actionPerformed(event);
    }

    /**
     * Activation re-runs the layout of this pane.
     */
    void onActivate() {
        reloadLayout();
    }
}
