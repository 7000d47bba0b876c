/*
 * Modal-style editor dialog that wraps an ExpressionEditorPanel around one expression string, with
 * OK and Cancel buttons. The parent dialog's document becomes the panel's context type, and an
 * assistant opened from the panel preselects that type. Confirmation depends on the panel's
 * saveExpression.
 */
package com.syrenix.expression.ui;

import com.syrenix.ui.BaseDialog;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;

public class ExpressionEditorDialog extends BaseDialog 
{
    private ExpressionEditorPanel editor;

    public ExpressionEditorDialog(BaseDialog parent, String expression) 
    {
        super(parent, true, true);
        
        setTitle("Expression Editor");

        editor= new ExpressionEditorPanel(context, expression);
        // The assistant opened from the panel's button preselects this type.
        editor.setContextType(parent.getDocument());
        editor.setBorder(
            SwingUtils.combineBorders(
                BorderFactory.createEmptyBorder(3, 2, 1, 2),
                BorderFactory.createEtchedBorder(), 
                BorderFactory.createEmptyBorder(4, 4, 4, 4)
            )
        );
        
        Container pane= getContentPane();                        
        pane.setLayout(new BorderLayout());
        pane.add(editor, BorderLayout.CENTER);
        pane.add(createButtonPanel(OK_CANCEL), BorderLayout.SOUTH);
                                                    
        pack();
        resetLayoutKey();
        restoreSize(450, 350);
        centerOnScreen();
    }

    public ExpressionEditorPanel getEditor()
    {
        return editor;
    }

    public void setExpression(String text)
    {
        editor.setText(text);
    }
    
    public String getText()
    {
        return editor.getText();
    }
    
    @Override
    public boolean canConfirm()
    {
        // This validates the text and, on an error without detail, asks the user whether to keep
        // it anyway; a true answer lets the dialog close.
        return editor.saveExpression();
    }
}
