/*
 * Builds a dialog around a ReferenceTreePanel that is created once, stored on
 * context.stockListener, and reused every time the dialog opens. When the parent window is a
 * BaseDialog, the dialog runs in insert mode: it walks up the owner chain to the nearest enclosing
 * ExpressionAssistantDialog and uses that dialog's chained panel, creating it if needed. In insert
 * mode the select button is used as the insert button, and setInsertEnabled toggles it. Without a
 * BaseDialog parent, the dialog offers only Close and switches the panel's action verb to "Copy".
 */
package com.syrenix.expression.ui;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog hosting a ReferenceTreePanel. When opened from another dialog it offers an insert button;
 * when opened from the context alone, it only copies.
 */
public class ExpressionAssistantDialog extends BaseDialog 
{
    ReferenceTreePanel assistant= null;
    private JButton insertButton= null;
    
    public ExpressionAssistantDialog(MainWindow context) 
    {
        super(context, true, true);
        initLayout(context, null);
    }

    public ExpressionAssistantDialog(BaseDialog owner, ElementType et) 
    {
        super(owner, true, true);
        SwingUtils.centerWindow(this);
        initLayout(owner, et);
    }
    
    private void initLayout(Window parent, ElementType et) 
    {
        setTitle("Expression Assistant");

        // The panel is created lazily on the first opening and kept afterwards, so later dialogs
        // show the same component with its previous state.
        if(context.stockListener == null)
            context.stockListener= new ReferenceTreePanel(context, et);

        assistant= context.stockListener;
        JPanel buttonPanel;
        if(parent instanceof BaseDialog) {
            // a nested assistant gets its own panel linked to the enclosing assistant's one
            Window owner= parent;
            // The loop climbs getOwner() until it finds an ExpressionAssistantDialog or runs out
            // of owners; if none is found, the shared stock panel stays in use.
            while(owner != null) {
                if(!(owner instanceof ExpressionAssistantDialog)) {
                    owner= owner.getOwner();
                    continue;
                }
                ExpressionAssistantDialog dlg= (ExpressionAssistantDialog)owner;
                // A Swing component can have only one parent, so a nested dialog needs a separate
                // panel; otherwise adding the panel here would pull it out of the enclosing
                // dialog.
                if(dlg.assistant.chainedPanel == null)
                    dlg.assistant.chainedPanel= new ReferenceTreePanel(context, et);
                assistant= dlg.assistant.chainedPanel;
                break;
            }
            
            buttonPanel= createButtonPanel(new int[] { 6, 1 });

            // The reused panel may already hold a selection, so the button's initial state mirrors
            // whether that selection is a leaf.
            selectButton.setEnabled(assistant.isSelectedLeaf());
            // A non-null insertButton marks insert mode for canConfirm and setInsertEnabled.
            insertButton= selectButton;

            assistant.selectElementType(et);
        }
        else {
            buttonPanel= createButtonPanel(CLOSE_ONLY);
            
            assistant.selectElementType(et);
            assistant.setActionVerb("Copy");
        }
                
        Container pane= getContentPane();                        
        pane.setLayout(new BorderLayout(3, 3));
        pane.add(assistant, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
        resetLayoutKey();
        restoreSize(740, 640);        
        centerOnScreen();
    }
    
    @Override
    public void saveLayout() 
    {
        super.saveLayout();
        // Along with the base layout, the split position of whichever panel this dialog shows is
        // saved.
        assistant.saveDividerRatio();
    }

    @Override
    public boolean canConfirm()
    {
        // Copy-only mode always allows closing; insert mode requires the panel to report available
        // content.
        return (insertButton == null) ? true : assistant.isContentAvailable();
    }
    
    void setInsertEnabled(boolean flag)
    {
        if(insertButton != null)
            insertButton.setEnabled(flag);
    }
    
    String getSelectedExpression()
    {
        return assistant.getSelectedMenuText();
    }

}
