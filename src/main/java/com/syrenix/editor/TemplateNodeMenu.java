/*
 * Tree node for a call-template section. init caches the section and its call holder, and both the
 * properties dialog and the "Open Template" item read them. The dialog always has component and
 * call-settings pages. It adds formatting and hypertext pages unless the type code is 1, and
 * enables those two only when the output type is 1. populateMenu adds the open-template item,
 * whose command actionPerformed handles before deferring to the superclass.
 */
package com.syrenix.editor;

import com.syrenix.element.OutputSettings;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.CallTemplateSection;
import com.syrenix.callparam.CallSettingsDialog;
import com.syrenix.ui.formatting.FormattingSection;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.expression.ComponentPanel;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tree item referencing an external template. It shows the call settings
 * panel and the "Open Template" menu item.
 */
final class TemplateNodeMenu extends BaseMenuNode {
    private CallTemplateSection template;
    private OutputSettings templateRef;

    /**
     * Initialize the node view.
     */
    protected void init(final DocTree view,TemplateElement item) {
        super.init(view,item);
        // Initialize other members
        template = (CallTemplateSection)super.item;
        // This must be set before the menu is built, because addOpenFileItem dereferences
        // templateRef.
        templateRef = template.getCallHolder();
    }

    protected TabbedDialog createDialog(final String title) {
        MainWindow mainWindow = getContext();
        // Initialize the panel
        TabbedDialog dialog;
        dialog = new TabbedDialog(mainWindow,title);
        // The component page flag combines only propsPending and mainPending, while newItem is
        // still passed to the panel itself.
        dialog.addPageWithFlag(new ComponentPanel(mainWindow, template,newItem,propsPending,mainPending),
                               propsPending | mainPending);
        dialog.addPageWithFlag(new CallSettingsDialog(mainWindow,templateRef,newItem),newItem);
        // Type code 1 omits both extra pages. With type 2 and output type 1, both are added and
        // enabled; with output type 0, they are added but disabled.
        if (template.getTypeCode() != 1) {
            // Create the formatting and hypertext tabs
            boolean formattingEnabled = templateRef.getOutputType() == 1;
            SettingsPanel panel;
            panel = new FormattingSection(mainWindow,template,newItem);
            panel.setEnabled(formattingEnabled);
            dialog.addPage(panel);
            panel = new HypertextElementPanel(mainWindow,template,newItem);
            panel.setEnabled(formattingEnabled);
            dialog.addPage(panel);
        }
        return dialog;
    }

// Private methods -----------------------------------------------------------
    
    private void addOpenFileItem(JPopupMenu menu) 
    {
        JMenuItem openFile = new JMenuItem("Open Template");
        menu.add(openFile);
        openFile.setActionCommand("Open Template");
        openFile.addActionListener(this);
        // Enabled only when a template file is set; an empty string disables it.
        openFile.setEnabled(templateRef.getTemplateFile().length() > 0);
    }
    
    /**
     * Adds the extra items to the popup menu.
     */
    protected void populateMenu(JPopupMenu menu) {
        addOpenFileItem(menu);
    }

    /**
     * Override base class method to process the extra menu actions.
     */
    public void actionPerformed(ActionEvent event) 
    {
        String command = event.getActionCommand();
        if (command.equals("Open Template"))
        {
            // The command must match the one set in addOpenFileItem. The stored path is resolved
            // through the main window before the controller opens it.
            getContext().getController().openPath(getContext().resolveFilePath(templateRef.getTemplateFile()));
        } 
        else {
            super.actionPerformed(event);
        }
    }

}
